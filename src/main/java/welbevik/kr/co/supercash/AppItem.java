/*
 * Plain bean for one save-list row: fourteen string fields, each with a getter and a setter that
 * store and return the value unchanged. There are no checks, no trimming and no defaults, so any
 * field never set reads as null.
 */
package welbevik.kr.co.supercash;

/**
 * One row of the save (적립) list, from the save_list reply (SaveView).
 */
public class AppItem {

    /**
     * Every field is a String, numbers and flags included, so comparisons need equals and any
     * arithmetic needs parsing first.
     */
    private String idx;
    private String adKey;
    private String type;
    private String title;
    private String mission;
    private String icon;
    /**
     * The caller's text is kept verbatim; formatting it for display is up to the reader.
     */
    private String price;
    private String packageName;
    private String description;
    private String adCompany;
    private String actFlag;
    private String evidx;
    private String supplierIdx;
    private String listType;

    public String getIdx() {
        return idx;
    }

    /**
     * Setters accept null and empty strings as given, so a reader must check for both.
     */
    public void setIdx(String idx) {
        this.idx = idx;
    }

    public String getAdKey() {
        return adKey;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMission() {
        return mission;
    }

    public void setMission(String mission) {
        this.mission = mission;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAdCompany() {
        return adCompany;
    }

    public void setAdCompany(String adCompany) {
        this.adCompany = adCompany;
    }

    public String getActFlag() {
        return actFlag;
    }

    public void setActFlag(String actFlag) {
        this.actFlag = actFlag;
    }

    public String getEvidx() {
        return evidx;
    }

    public void setEvidx(String evidx) {
        this.evidx = evidx;
    }

    public String getSupplierIdx() {
        return supplierIdx;
    }

    public void setSupplierIdx(String supplierIdx) {
        this.supplierIdx = supplierIdx;
    }

    public String getListType() {
        return listType;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }
}
