/*
 * Sugar ORM application base holding one StateManager per application instance, read by activities
 * through getStateManager.
 */
package il.co.taldatro.infrastructure;

import com.orm.SugarApp;

import il.co.taldatro.infrastructure.managers.StateManager;

public class BaseTaldatroApplication extends SugarApp {

    private StateManager mStateManager = new StateManager();

    public StateManager getStateManager() {
        return mStateManager;
    }
}
