/*
 * Contract for items that can be bought: an id, a store product id, a price, a type and a name, a
 * validity check, and a payload built for each user.
 */
package ru.valvonex.client.billingtype;

import org.json.JSONException;

/**
 * Something that can be bought in the store: one content (EST, TVOD) or a subscription (SVOD).
 */
public interface IPurchaseItem {

    enum PurchaseItemType {
        EST,
        TVOD,
        SVOD
    }

    int getId();

    String getProductIdentifier();

    int getPrice();

    boolean isValidPurchaseItem();

    /**
     * The developer payload that goes with the purchase of this item by the user.
     */
    String generatePayload(int userId) throws JSONException;

    PurchaseItemType getType();

    String getName();
}
