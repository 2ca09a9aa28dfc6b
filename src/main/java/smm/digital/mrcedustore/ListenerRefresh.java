/*
 * Callback that GameList uses to tell its resumed page whether to rebuild.
 */
package smm.digital.mrcedustore;

import java.util.ArrayList;

import smm.digital.mrcedustore.model.gameDetailsItem;

public interface ListenerRefresh {
    void getRefresh(boolean Refresh, ArrayList<gameDetailsItem> items);
}
