package com.torvetec.module.common.router.unlock;

/**
 * Unlocks of paid features (types 1..8) and items (wallpaper map ids). A pre-unlock opens a
 * feature for the trip the user is starting; it is dropped again when that trip is abandoned or
 * the home screen goes away.
 */
public interface IUnlock {

    void unlock(int id, int way);

    void unlock(int id, int level, int way);

    void preUnlock(int type, int way);

    void cancelPreUnlock(int... types);

    void relock(int... types);

    boolean isUnlocked(int id);

    boolean canUnlock(int type);

    void clear();
}
