/*
 * Declares twenty callbacks, onEventA through onEventT, and each one receives an Attachment2.
 * Extending EventListener lets implementations be stored by type in a Swing EventListenerList. A
 * concrete implementer must define all twenty, because none has a default body.
 */
package unnamed;

import java.util.EventListener;

public interface AttachmentListener extends EventListener {
    public void onEventA(Attachment2 event);
    public void onEventB(Attachment2 event);
    public void onEventC(Attachment2 event);
    public void onEventD(Attachment2 event);
    public void onEventE(Attachment2 event);
    public void onEventF(Attachment2 event);
    public void onEventG(Attachment2 event);
    public void onEventH(Attachment2 event);
    public void onEventI(Attachment2 event);
    public void onEventJ(Attachment2 event);
    public void onEventK(Attachment2 event);
    public void onEventL(Attachment2 event);
    public void onEventM(Attachment2 event);
    public void onEventN(Attachment2 event);
    public void onEventO(Attachment2 event);
    public void onEventP(Attachment2 event);
    public void onEventQ(Attachment2 event);
    public void onEventR(Attachment2 event);
    public void onEventS(Attachment2 event);
    public void onEventT(Attachment2 event);
}
