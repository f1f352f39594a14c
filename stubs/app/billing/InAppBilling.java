// Stand-in for in-app billing, which can't run here: every purchase answers unpaid.
// Only a test's own call to setPaid(true) makes it answer paid.
package billing;

import android.app.Activity;

public class InAppBilling {

    private static boolean paid = false;

    public static void setPaid(boolean value) {
        paid = value;
    }

    // True when the user paid for productId
    public static boolean purchase(Activity activity, String productId) {
        return paid;
    }
}
