package ru.valvonex.framework.model.value;

import android.os.Parcelable;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;

/**
 * Read from "balance" as a float. The no-argument constructor leaves it at 0.
 */
public class Balance extends GrandValue {

	public static final Parcelable.Creator<Balance> CREATOR = getCreator(Balance.class);

	public static final String BALANCE = "balance";

	@Value(key = BALANCE)
	public float balance;

	public Balance() {
	}

	public Balance(final float balance) {
		this.balance = balance;
	}
}
