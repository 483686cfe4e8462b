/*
 * Callback reporting whether a registration completed successfully.
 */
package ru.valvonex.client.media.base;

public interface IVcasRegisterCompleteListener {

	void onVcasRegisterComplete(boolean success);

}
