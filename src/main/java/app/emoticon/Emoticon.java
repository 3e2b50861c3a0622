/*
 * A mutable record for one emoticon: display name, the symbol typed in text, a URL and a numeric
 * type. The string fields start as empty strings, so getters return "" until a setter runs.
 */
package app.emoticon;

public class Emoticon {
    private String name = "";
    private String symbol = "";
    private String url = "";
    private int type;


    public String getName() {
        return name;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setEmo_id(int emo_id) {

    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("name:").append(getName()).append(":symbol:").append(getSymbol());
        builder.append(":url:").append(getUrl());
        return builder.toString();
    }
}
