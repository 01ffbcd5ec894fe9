/*
 * Error handed to a fetch callback, carrying an identifier string and an int code from the
 * constants below.
 */
package nl.welmemex.tcommtelematics.installer.lib.fetch;

public interface FetchError {
	int LOGIN_FAILED = 1;
	int CONNECTION_FAILED = 2;
	int EXCEPTION = 4;
	int UNEXPECTED_RESPONSE = 8;

	/**
	 * Codes 251 to 255 count down from 0xFF, so they never clash with the single-bit codes 1, 2, 4
	 * and 8 above.
	 */
	int NO_PERMISSION = 0xFF - 4;
	int MISSING_DEVICE_ID = 0xFF - 2;
	int USER_DISABLED = 0xFF - 3;
	int ACTIVE_SESSION_DEVICE = 0xFF - 1;
	int SESSION_EXPIRED = 0xFF;

	void setIdentifier(String id);
	String getIdentifier();
	int getError();
	void setError(int err);
}
