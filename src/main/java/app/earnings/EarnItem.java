/*
 * A plain data holder for one earnings entry, with display text, image, button styling, link, a
 * weight and a view type. Its natural ordering sorts entries by weight, heaviest first.
 */
package app.earnings;

public class EarnItem implements Comparable<EarnItem> {

    private int type;

    private String title;

    private String desc;

    private String image;

    private String btnText;

    private String btnColor;

    private String link;

    private int weight;

    private int viewType;

    public String getBtnColor() {
        return btnColor;
    }

    public String getImage() {
        return image;
    }

    public int getWeight() {
        return weight;
    }

    public void setBtnColor(String btnColor) {
        this.btnColor = btnColor;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * The label reads "EarnItemDTO" and the output leaves out weight.
     */
    @Override
    public String toString() {
        return "EarnItemDTO{" +
                "type=" + type +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", image='" + image + '\'' +
                ", btn='" + btnText + '\'' +
                ", btnColor='" + btnColor + '\'' +
                ", link='" + link + '\'' +
                ", viewType=" + viewType +
                '}';
    }

    /**
     * Returns -1 when this weight is larger, so an ascending sort puts higher weights first. For
     * example, with weights 5 and 2, comparing 5 to 2 gives -1, so 5 comes first. Equal weights
     * give 0, so a stable sort keeps their input order.
     */
    @Override
    public int compareTo(EarnItem another) {
        return this.getWeight() > another.getWeight() ? -1 : (this.getWeight() == another.getWeight() ? 0 : 1);
    }
}
