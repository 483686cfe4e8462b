/*
 * Holds one purchasable offer (price, identifiers of subsite, subscription, content and
 * compilation, title and type) and moves it between JSON, an Android Parcel and the billing layer
 * through IPurchaseItem. Objects come from the JSON or Parcel constructors, usually via CREATOR,
 * and toJSON and writeToParcel turn them back. The billing side reads getId, getProductIdentifier,
 * getPrice, getType and generatePayload. getId prefers a positive compilation id over the single
 * content id, and the payload sends whichever id it picks.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcel;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.client.billingtype.IPurchaseItem;
import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;
import ru.valvonex.framework.utils.L;

/**
 * Класс, описывающий подписку/фильм, который можно купить и посмотреть
 */
public class Product extends GrandValue implements IPurchaseItem {

    @Value(key = ID)
    public int id = 0;
    @Value(key = SUBSCRIPTION_PRICE)
    public int subscription_price = 0;
    @Value(key = SUBSITE_ID)
    public int subsite_id = 0;
    @Value(key = PRODUCT_PRICE)
    public int product_price = 0;
    @Value(key = PRODUCT_IDENTIFIER)
    public String product_identifier = null;
    @Value(key = SUBSCRIPTION_ID)
    public int subscription_id = 0;
    @Value(key = CONTENT_ID)
    public int content_id = 0;
    @Value(key = COMPILATION_ID)
    public int compilation_id = 0;
    @Value(key = PRODUCT_TITLE)
    public String product_title = null;
    @Value(key = PRODUCT_TYPE)
    public String product_type = null;

    public final static String ID = "id";
    public final static String SUBSCRIPTION_PRICE = "subscription_price";
    public final static String SUBSITE_ID = "subsite_id";
    public final static String PRODUCT_PRICE = "product_price";
    public final static String PRODUCT_IDENTIFIER = "product_identifier";
    public final static String SUBSCRIPTION_ID = "subscription_id";
    public final static String CONTENT_ID = "content_id";
    public final static String COMPILATION_ID = "compilation_id";
    public final static String PRODUCT_TITLE = "product_title";
    public final static String PRODUCT_TYPE = "product_type";
    public final static String USER_ID = "user_id";

    /**
     * Expected values of product_type. getType maps each of them to its PurchaseItemType.
     */
    public final static String TYPE_EST = "est";
    public final static String TYPE_TVOD = "tvod";
    public final static String TYPE_SVOD = "svod";
    /**
     * Number keys that are missing or not numeric become 0 through optInt, so a zero id means
     * absent. String fields go through the inherited jsonOptString.
     */
    public Product(JSONObject from) {
        super();
        final JSONObject jsObject = from;

        this.id = (int) jsObject.optInt(ID);
        this.subscription_price = (int) jsObject.optInt(SUBSCRIPTION_PRICE);
        this.subsite_id = (int) jsObject.optInt(SUBSITE_ID);
        this.product_price = (int) jsObject.optInt(PRODUCT_PRICE);
        this.subscription_id = (int) jsObject.optInt(SUBSCRIPTION_ID);
        this.content_id = (int) jsObject.optInt(CONTENT_ID);
        this.compilation_id = (int) jsObject.optInt(COMPILATION_ID);
        this.product_identifier = jsonOptString(jsObject, PRODUCT_IDENTIFIER);
        this.product_title = jsonOptString(jsObject, PRODUCT_TITLE);
        this.product_type = jsonOptString(jsObject, PRODUCT_TYPE);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // Starts from the base class's JSON and puts every key the JSON constructor reads except
        // ID, which is not put here. Whatever super.toJSON() holds for ID stays as it is.
        JSONObject result = super.toJSON();
        result.put(SUBSCRIPTION_PRICE, this.subscription_price);
        result.put(SUBSITE_ID, this.subsite_id);
        result.put(PRODUCT_PRICE, this.product_price);
        result.put(SUBSCRIPTION_ID, this.subscription_id);
        result.put(CONTENT_ID, this.content_id);
        result.put(COMPILATION_ID, this.compilation_id);
        result.put(PRODUCT_IDENTIFIER, this.product_identifier);
        result.put(PRODUCT_TITLE, this.product_title);
        result.put(PRODUCT_TYPE, this.product_type);
        return result;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: seven ints, then three strings.
     * Changing either side alone shifts every later value.
     */
    public Product(Parcel source) {
        super();
        this.id = source.readInt();
        this.subscription_price = source.readInt();
        this.subsite_id = source.readInt();
        this.product_price = source.readInt();
        this.subscription_id = source.readInt();
        this.content_id = source.readInt();
        this.compilation_id = source.readInt();
        this.product_identifier = source.readString();
        this.product_title = source.readString();
        this.product_type = source.readString();
    }

    public Product() {
        super();
    }

    /**
     * Lets parcel and JSON code build Products without naming the class. Each path delegates to
     * the matching constructor.
     */
    public static final BaseCreator<Product> CREATOR = new BaseCreator<Product>() {
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        public Product[] newArray(int size) {
            return new Product[size];
        }

        @Override
        public Product createFromJson(JSONObject jsonObject) {
            return new Product(jsonObject);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.subscription_price);
        dest.writeInt(this.subsite_id);
        dest.writeInt(this.product_price);
        dest.writeInt(this.subscription_id);
        dest.writeInt(this.content_id);
        dest.writeInt(this.compilation_id);
        dest.writeString(this.product_identifier);
        dest.writeString(this.product_title);
        dest.writeString(this.product_type);
    }

    /**
     * Decimal text of the raw product_price, with no currency sign or formatting; 299 gives "299".
     */
    public String getPriceString() {
        return String.valueOf(product_price);
    }

    @Override
    public int getId() {
        // A positive compilation_id wins; otherwise content_id is used. Example: compilation_id 0
        // and content_id 42 give 42, while compilation_id 7 gives 7 whatever content_id is.
        return compilation_id > 0 ? compilation_id : content_id;
    }

    @Override
    public String getProductIdentifier() {
        return product_identifier;
    }

    @Override
    public int getPrice() {
        return product_price;
    }

    @Override
    public boolean isValidPurchaseItem() {
        // A product counts as purchasable only when it has a store identifier; both null and ""
        // fail.
        return !TextUtils.isEmpty(product_identifier);
    }

    @Override
    public String generatePayload(int user_id) throws JSONException {
        JSONObject json = new JSONObject();
        json.put(USER_ID, user_id);
        json.put(CONTENT_ID, getId());
        L.d("Payload for" + product_type + " purchase: ", json);
        return json.toString();
    }

    @Override
    public PurchaseItemType getType() {
        // Makes an exact, case-sensitive match against the three TYPE_ constants, and any other
        // string yields null. product_type must not be null here, because equals is called on it.
        return product_type.equals(TYPE_EST) ? PurchaseItemType.EST :
                product_type.equals(TYPE_TVOD) ? PurchaseItemType.TVOD :
                        product_type.equals(TYPE_SVOD) ? PurchaseItemType.SVOD : null;
    }

    @Override
    public String getName() {
        return product_title;
    }
}
