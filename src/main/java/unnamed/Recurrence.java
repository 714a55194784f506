/*
 * Parameters of one recurring entry tied to a ViewState; the constructor replaces the MONTHLY
 * default with the period it is given, and the other fields start at zero or empty.
 */
package unnamed;

public class Recurrence {

	public TimeUtil period = TimeUtil.MONTHLY;
    double amount = 0.0D;
    int index = 0;
    public int interval = 0;
    int startDay = 0;
    int endDay = 0;
    String label = "";
    String note = "";
    final ViewState owner;

    Recurrence(ViewState kn, TimeUtil m)
    {
        owner = kn;
        period = m;
    }


    public TimeUtil getPeriod() {
        return period;
    }

}
