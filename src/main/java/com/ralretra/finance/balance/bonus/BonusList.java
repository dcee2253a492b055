/*
 * Holds a copy-on-write list of bonuses, created empty in an instance initializer.
 */
package com.ralretra.finance.balance.bonus;

import java.util.concurrent.CopyOnWriteArrayList;

public final class BonusList {

    private CopyOnWriteArrayList<Bonus> bonuses;

    {
        bonuses = new CopyOnWriteArrayList<>();
    }

}
