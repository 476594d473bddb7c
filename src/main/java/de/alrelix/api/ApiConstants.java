/*
 * Gathers API endpoint paths, a -1 status sentinel, and a base URL that LocalizeUtil computes
 * once, when this interface is initialized.
 */
package de.alrelix.api;

import de.alrelix.util.LocalizeUtil;

public interface ApiConstants {

    int STATUS_CODE_NOT_AVAILABLE = -1;

    String LEAFLET_PRODUCTS_ENDPOINT = "/MobileAppService/Leaflets";
    String USER_ENDPOINT = "/MobileAppService/User";
    String ADD_TO_CART_ENDPOINT = "/MobileAppService/AddToCart";
    String CHECK_LOCATION = "/MobileAppService/CheckLocation";

    String API_BASE_URL = LocalizeUtil.getBaseUrl();
}
