package welbevik.kr.co.supercash;

/**
 * A dotted version name ("1.2.10"), compared part by part as numbers. A missing part counts as 0,
 * so "1.2" equals "1.2.0"; a part counts by its leading digits.
 */
public class Version implements Comparable<Version> {

    private final int[] parts;

    public Version(String version) {
        String[] texts = (version == null ? "" : version.trim()).split("\\.");
        parts = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            String digits = texts[i].replaceAll("\\D.*$", "");
            parts[i] = digits.length() == 0 ? 0 : Integer.parseInt(digits);
        }
    }

    @Override
    public int compareTo(Version other) {
        int length = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }
}
