// Stand-in for the Play Store billing AIDL interface: only a field type in the app.
package com.android.vending.billing;

public interface IInAppBillingService {
}
