package unnamed;

import java.util.EventListener;

public interface RecordListener extends EventListener {

    public abstract void handleA(ChangeEvent2 event);
    public abstract void handleB(ChangeEvent2 event);
    public abstract void handleC(ChangeEvent2 event);
    public abstract void handleD(ChangeEvent2 event);
    public abstract void handleE(ChangeEvent2 event);
    public abstract void handleF(ChangeEvent2 event);
    public abstract void handleG(ChangeEvent2 event);
    public abstract void handleH(ChangeEvent2 event);
    public abstract void handleI(ChangeEvent2 event);
    public abstract void handleJ(ChangeEvent2 event);
    public abstract void handleK(ChangeEvent2 event);
    public abstract void handleL(ChangeEvent2 event);
    public abstract void handleM(ChangeEvent2 event);
    public abstract void handleN(ChangeEvent2 event);
    public abstract void handleO(ChangeEvent2 event);
    public abstract void handleP(ChangeEvent2 event);
    public abstract void handleQ(ChangeEvent2 event);
    public abstract void handleR(ChangeEvent2 event);
    public abstract void handleS(ChangeEvent2 event);
    public abstract void handleT(ChangeEvent2 event);
    public abstract void handleU(ChangeEvent2 event);
    public abstract void handleV(ChangeEvent2 event);
    public abstract void handleW(ChangeEvent2 event);

}
