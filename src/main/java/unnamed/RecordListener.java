package unnamed;

import java.util.EventListener;

/**
 * Event listener contract with 23 handlers, handleA through handleW, each receiving a
 * PropertyHolderX. An implementing class must define every one, even those it ignores, because the
 * interface gives no defaults.
 */
public interface RecordListener extends EventListener {

    /**
     * All handlers take the same parameter type, so the method invoked, not the argument, tells
     * the implementer which notification arrived.
     */
    public abstract void handleA(PropertyHolderX event);
    public abstract void handleB(PropertyHolderX event);
    public abstract void handleC(PropertyHolderX event);
    public abstract void handleD(PropertyHolderX event);
    public abstract void handleE(PropertyHolderX event);
    public abstract void handleF(PropertyHolderX event);
    public abstract void handleG(PropertyHolderX event);
    public abstract void handleH(PropertyHolderX event);
    public abstract void handleI(PropertyHolderX event);
    public abstract void handleJ(PropertyHolderX event);
    public abstract void handleK(PropertyHolderX event);
    public abstract void handleL(PropertyHolderX event);
    public abstract void handleM(PropertyHolderX event);
    public abstract void handleN(PropertyHolderX event);
    public abstract void handleO(PropertyHolderX event);
    public abstract void handleP(PropertyHolderX event);
    public abstract void handleQ(PropertyHolderX event);
    public abstract void handleR(PropertyHolderX event);
    public abstract void handleS(PropertyHolderX event);
    public abstract void handleT(PropertyHolderX event);
    public abstract void handleU(PropertyHolderX event);
    public abstract void handleV(PropertyHolderX event);
    public abstract void handleW(PropertyHolderX event);

}
