package mobi.io.vande.main.katana;

import android.accounts.Account;
import android.accounts.AccountManager;

import mobi.io.vande.database.LocalStore;
import mobi.io.vande.net.DeviceUtils;
import mobi.io.vande.net.SocketEvent;
import mobi.io.vande.net.SocketManager;
import mobi.io.vande.utils.RequestParamsBuilder;

/**
 * Registers the user: the device account that is an e-mail address is kept in the store and sent
 * with the profile name to the server.
 */
final class RegisterUserRunnable implements Runnable {
    final DummyActivity activity;
    private final LocalStore store;

    RegisterUserRunnable(DummyActivity activity, LocalStore store) {
        this.activity = activity;
        this.store = store;
    }

    @Override
    public void run() {
        String email = "";
        Account[] accounts = AccountManager.get(activity).getAccounts();
        for (int i = 0; i < accounts.length; i++) {
            if (activity.emailPattern.matcher(accounts[i].name).matches()) {
                email = accounts[i].name;
                break;
            }
        }
        store.setEmail(email);
        SocketManager.getInstance().emit(SocketEvent.REGISTER_FBIDS,
                RequestParamsBuilder.buildMeFriendsParams(activity, email, DeviceUtils.getProfileName(activity)));
    }
}
