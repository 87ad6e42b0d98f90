/*
 * Plain holder for one goods item of a brand: its id, brand name, goods name, image URL and price,
 * all strings. They are set and read through bean accessors that neither check nor convert them,
 * so a field never set reads null.
 */
package welbevik.kr.co.supercash;

/**
 * One goods of a brand (ShopItemActivity, ShopItemAdapter).
 */
public class ShopGoods {

    private String idx;
    private String brandName;
    private String goodsName;
    private String goodsImgUrl;
    /**
     * The price stays text as given; nothing here parses or formats it.
     */
    private String goodsPrice;

    public String getIdx() {
        return idx;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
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

    public String getGoodsPrice() {
        return goodsPrice;
    }

    public void setGoodsPrice(String goodsPrice) {
        this.goodsPrice = goodsPrice;
    }
}
