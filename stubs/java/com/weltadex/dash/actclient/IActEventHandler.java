/*
 * Stand-in for the vendor engine's event handler interface (see ActAPI): the engine reports its
 * numbered events to the handler given to ActAPI.setActEventHandler.
 */
package com.weltadex.dash.actclient;

public interface IActEventHandler {

    void actEvent(int iActEvent);

    String actBlockingEvent(int iActEvent);
}
