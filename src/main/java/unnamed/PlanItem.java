package unnamed;

/** A setting item that carries a plan, which can be switched on and back off. */
public interface PlanItem {

    /** Puts the plan of the item into effect. */
    void activatePlan();

    /** Takes the plan of the item out of effect again. */
    void deactivatePlan();
}
