/*
 * Holds one order's positions, running number, shipping, tax and total in boxed fields with no
 * setters, so each stays null until filled from outside the class; only affiliate lacks the
 * Required mark.
 */
package de.alrelix.data.order;

import de.alrelix.network.validation.Required;

public class OrderInfo {

    private String affiliate;
    @Required
    private OrderPosition[] positions;
    @Required
    private Integer runningNumber;
    @Required
    private Double shipping;
    @Required
    private Double tax;
    @Required
    private Double total;

    public String getAffiliate() {
        return affiliate;
    }

    public OrderPosition[] getPositions() {
        return positions;
    }

    /**
     * Unboxes the Integer, so a null runningNumber throws NullPointerException here; the double
     * getters below unbox the same way.
     */
    public int getRunningNumber() {
        return runningNumber;
    }

    public double getShipping() {
        return shipping;
    }

    public double getTax() {
        return tax;
    }

    public double getTotal() {
        return total;
    }
}
