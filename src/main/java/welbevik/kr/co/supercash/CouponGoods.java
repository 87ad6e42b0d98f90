/*
 * Bean for one coupon: seven string fields filled through setters and read back unchanged, with
 * null for any field never set.
 */
package welbevik.kr.co.supercash;

/**
 * One bought coupon of the coupon box (CouponBoxActivity, CouponItemAdapter).
 */
public class CouponGoods {

    private String idx;
    /**
     * state is text, so tests on it compare strings with equals.
     */
    private String state;
    private String brandName;
    private String goodsId;
    private String goodsName;
    private String goodsImgUrl;
    /**
     * goodsDate is stored as the raw text given; nothing here parses or formats it.
     */
    private String goodsDate;

    public String getIdx() {
        return idx;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsImgUrl() {
        return goodsImgUrl;
    }

    public void setGoodsImgUrl(String goodsImgUrl) {
        this.goodsImgUrl = goodsImgUrl;
    }

    public String getGoodsDate() {
        return goodsDate;
    }

    public void setGoodsDate(String goodsDate) {
        this.goodsDate = goodsDate;
    }
}
