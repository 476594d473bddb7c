/*
 * Holds one order line, with amount, article id, currency, two text paths and price, each marked
 * Required and only readable through getters.
 */
package de.alrelix.data.order;

import de.alrelix.network.validation.Required;

public class OrderPosition {

    @Required
    private Integer amount;
    @Required
    private Integer articleId;
    @Required
    private String currency;
    @Required
    private String fullDescription;
    @Required
    private String fullPath;
    @Required
    private Double price;

    /**
     * Unboxes amount, so a null value throws NullPointerException; getArticleId and getPrice unbox
     * the same way, while the String getters simply return null.
     */
    public int getAmount() {
        return amount;
    }

    public int getArticleId() {
        return articleId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public String getFullPath() {
        return fullPath;
    }

    public double getPrice() {
        return price;
    }
}
