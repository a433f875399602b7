/*
 * Process-wide holder of the current user. It loads the user lazily from the database and keeps
 * the cached user, the database and the stored app token in step.
 */
package ru.jalbetor.catalog.model;

import ru.jalbetor.catalog.database.Database;
import ru.jalbetor.catalog.task.LoadOrdersTask;
import ru.jalbetor.catalog.utils.Settings;

public class UserManager {

    private User user;

    private static UserManager instance;

    public static UserManager getInst() {
        if (UserManager.instance == null)
            synchronized (UserManager.class) {
                if(instance == null)
                    UserManager.instance = new UserManager();
            }
        return instance;
    }

    /**
     * The first call reads the database; if that returns null, later calls read it again.
     */
    public synchronized User getUser() {
        if (user == null) {
            user = Database.getInst().getUser();
        }
        return user;
    }

    /**
     * Caches the user, stores its token, saves it to the database and then starts loading orders.
     */
    public synchronized void setUser(User user) {
        this.user = user;
        Settings.inst.storeAppToken(user.token);
        Database.getInst().setUser(user);
        LoadOrdersTask.getInstance().loadOrders();
    }

    /**
     * Clears the cache and deletes both the stored user and the stored orders.
     */
    public synchronized void resetUser() {
        this.user = null;
        Database.getInst().deleteUser();
        Database.getInst().deleteOrders();
    }

    public boolean isUserLoggedIn() {
        return false;
    }

}
