/*
 * Process-wide holder of the current fvod data, mirrored to preferences under the key "fvod_data"
 * as the string from FvodData.marshall. The single instance is created lazily, and its constructor
 * reloads the saved string through FvodData.unmarshall. setFvodData updates the field and the
 * stored string together. The getters read only the in-memory copy, and activity is judged by
 * comparing the current time with the options' end time.
 */
package ru.valvonex.kids.model.fvod;

import com.hippoapp.asyncmvp.core.PreferencesManager;
import com.hippoapp.asyncmvp.core.Presenter;

import java.util.Calendar;

import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.kids.model.value.FvodOptions;
import ru.valvonex.kids.model.value.Product;

public class FvodController {

    private static FvodController instance = null;

    private static final Object sync = new Object();

    private FvodData mFvodData;

    public static FvodController getInstance() {
        if (instance == null) {
            synchronized (sync) {
                if (instance == null)
                    instance = new FvodController();
            }
        }
        return instance;
    }

    protected FvodController() {
        final PreferencesManager prefs = PreferencesManager.getInst();
        final String fvod_str = prefs.get("fvod_data", new String());
        mFvodData = FvodData.unmarshall(fvod_str);
    }

    // очищаем инфу о находится или нет пользователь в fvod
    public void clearFvodData() {
        setFvodData(null);
    }

    public void setFvodData(FvodData mFvodData) {
        this.mFvodData = mFvodData;

        // Clearing writes an empty string rather than removing the key; the constructor passes
        // whatever string is stored, or an empty one when the key is absent, to unmarshall.
        final String data_str = mFvodData == null ? "" : mFvodData.marshall();
        final PreferencesManager prefs = PreferencesManager.getInst();
        prefs.put("fvod_data", data_str);
    }

    public FvodData getFvodData() {
        return mFvodData;
    }

    public Product[] getFvodProducts() {
        return mFvodData == null ? null : mFvodData.products;
    }

    public Product getFvodProduct() {
        // Only the first product is used; a null or empty array gives null, which getProductPrice
        // turns into a price of 0.
        return mFvodData == null || ArrayUtils.isEmpty(mFvodData.products) ? null : mFvodData.products[0];
    }

    public FvodOptions getFvodOptions() {
        return mFvodData == null ? null : mFvodData.options;
    }

    public boolean isFvodActive() {
        return mFvodData == null ? false : isActive(mFvodData.options);
    }

    public static boolean isActive(final FvodOptions fvodOptions) {
        boolean isFvodActive = false;
        if (fvodOptions != null) {
            final Calendar cal = Calendar.getInstance();
            // Active only strictly before "to", compared as epoch milliseconds against
            // getTimeInMillis; at or after it, or with null options, the result is false.
            if ((cal.getTimeInMillis()) < fvodOptions.to) {
                isFvodActive = true;
            }
        }
        return isFvodActive;
    }

    public void requestUpdate() {
        Presenter.getInst().sendModelMessage(1100);
    }

    public float getProductPrice() {
        final Product fvodProduct = getFvodProduct();
        return fvodProduct != null ? fvodProduct.product_price : 0;
    }
}
