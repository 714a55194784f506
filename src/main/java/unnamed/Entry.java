/*
 * Holds one scheduled item: a title, a marked flag, a description, a start and an end Calendar, a
 * list of Activity notes and a list of Category2 people. The @Export accessors are reached through
 * evaluate, which resolves expressions against this object with Exporter.resolve. draw asks each
 * note to draw a segment and records the entry in the SessionState whenever one does. buildReport
 * joins fixed strings from keys with the description, the first two notes and people, the
 * formatted dates and the duration. The static level is shared by every Entry; the static
 * initializer fills keys before any instance exists.
 */
package unnamed;

import annotations.Export;

import app.math.PointF2;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Calendar;

public class Entry implements Exportable
{
    private String title = "";

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String text)
    {
        title = text;
    }

    private boolean marked = false;

    public boolean isMarked()
    {
        return marked;
    }

    public void setMarked(boolean value)
    {
        marked = value;
    }

    // methods related to Exportable interface

    public Object evaluate(String expr)
    {
        // This entry is passed as the target, so expressions resolve against this object's own
        // members.
        return Exporter.resolve(expr, (Object) this);
    }

    @Export
    public Object evaluateAsString(String expr)
    {
        // A null result becomes an empty string, so this method never returns null; any other
        // result is returned as its toString.
        Object obj = evaluate(expr);

        if (obj == null)
            return new String("");

        return obj.toString();
    }

    // active document
    protected Document3 record;

    public Document3 getRecord()
    {
        return record;
    }

    public void setRecord(Document3 document)
    {
        record = document;
    }

    protected AppContext3 context;

    public AppContext3 getContext()
    {
        // The context comes from the active record, not from the context field; without a record
        // the result is null.
        if (record != null)
            return record.getAppContext();
        return null;
    }

    public Entry(Document3 document)
    {
        this.record = document;
    }

    private String description = "";
    private Calendar start;
    private Calendar end;

    @Export
    public String getDescription()
    {
        return description;
    }

    public void setDescription(String text)
    {
        description = text;
    }

    @Export
    public String getSummary()
    {
        return "";
    }

    public String getDefaultText()
    {
        return "";
    }

    @Export
    public String formatDescription(String format)
    {
        return "";
    }

    @Export
    public String formatSummary(String format)
    {
        return "";
    }

    public Calendar getStart()
    {
        return start;
    }

    public void setStart(Calendar calendar)
    {
        start = calendar;
    }

    public Calendar getEnd()
    {
        return end;
    }

    public void setEnd(Calendar calendar)
    {
        end = calendar;
    }

    public String formatStart(String format)
    {
        // Requires start to be set: a null start throws NullPointerException at getTime, and
        // formatEnd likewise needs end.
        return DateUtils.formatDateWith(start.getTime(), format);
    }

    public String formatEnd(String format)
    {
        return DateUtils.formatDateWith(end.getTime(), format);
    }

    public double getDurationDays()
    {
        long startmillis = this.start.getTimeInMillis();
        long endmillis = this.end.getTimeInMillis();

        // The value is negative when end is before start.
        long deltamillis = endmillis - startmillis;

        // Integer division keeps only whole minutes before converting to days. Example: 36 hours
        // and 30 seconds is 129,630,000 ms, which gives 2160 minutes (the 30 seconds are dropped),
        // and 2160 / 1440 = 1.5 days.
        double deltaminutes = (double) (deltamillis / (1000 * 60));

        return deltaminutes / MINUTES_PER_DAY;
    }

    public String getDurationText()
    {
        return "" + getDurationDays();
    }

    @Export
    public String getDurationLabel()
    {
        // The cast truncates toward zero, so a duration of 1.5 days is formatted as 1.
        return FormUtils.formatDuration((long) getDurationDays());
    }

    private static final int MINUTES_PER_DAY = 60 * 24;
    private static final int SECONDS_PER_DAY = 60 * MINUTES_PER_DAY;

    private ArrayList<Activity> notes = new ArrayList<Activity>();

    public ArrayList<Activity> getNotes()
    {
        return notes;
    }

    @Export
    public String getFirstNote()
    {
        // Returns an empty string when there are no notes; getSecondNote needs at least two notes
        // to return a name.
        if (notes == null || notes.size() < 1) return "";
        else
        {
            return notes.get(0).getName();
        }
    }

    @Export
    public String getSecondNote()
    {
        if (notes == null || notes.size() < 2) return "";
        else
        {
            return notes.get(1).getName();
        }
    }

    private ArrayList<Category2> people = new ArrayList<Category2>();

    public ArrayList<Category2> getPeople()
    {
        return people;
    }

    @Export
    public String getFirstPersonName()
    {
        if (people == null || people.size() < 1) return "";
        else
        {
            return people.get(0).getElement().getTitle();
        }
    }

    @Export
    public String getSecondPersonName()
    {
        if (people == null || people.size() < 2) return "";
        else
        {
            return people.get(1).getElement().getTitle();
        }
    }

    public boolean addPerson(Category2 person)
    {
        // contains uses equals, so an equal person is not added twice and the method returns
        // false; removePerson likewise returns false when the person is absent.
        if (!people.contains(person))
        {
            people.add(person);
            return true;
        }
        return false;
    }

    public boolean removePerson(Category2 person)
    {
        if (people.contains(person))
        {
            people.remove(person);
            return true;
        }

        return false;
    }

    public boolean addNote(Activity note)
    {
        // Same duplicate rule as addPerson: an equal note is rejected and false is returned.
        if (!notes.contains(note))
        {
            notes.add(note);
            return true;
        }
        return false;
    }

    public boolean removeNote(Activity note)
    {
        if (notes.contains(note))
        {
            notes.remove(note);
            return true;
        }
        return false;
    }

    public boolean draw(boolean grid,
                        PointF2 segmentLocation,
                        Graphics2D g2,
                        Calendar title,
                        Recurrence pattern,
                        SessionState state,
                        int localHourStarted)
    {
        // cycle through notes to draw all entities
        // corresponding to activities
        boolean drawn = false;
        // The Calendar parameter named title is passed straight through to each note's drawSegment
        // along with this entry's start and end.
        for (int index = 0; index < notes.size(); ++index)
        {
            if (notes.get(index).drawSegment(
                    grid, segmentLocation, g2,
                    this, state, title,
                    pattern, localHourStarted,
                    start, end))
            {
                drawn = true;

                ArrayList<Entry> items = state.entries;
                // The shared list is created on first use. This entry is appended once for every
                // note that draws, so an entry with two drawing notes appears twice in it.
                if (items == null)
                {
                    items = new ArrayList<Entry>();
                    state.entries = items;
                }
                items.add(this);
            }
        }

        // True if at least one note drew a segment; state must not be null.
        return drawn;
    }

    public String buildReport()
    {
        // Pieces are taken from keys by fixed index and interleaved with the entry's data; start
        // and end must both be set or the date formatting throws.
        String[] strings = Entry.keys;

        String line = strings[1];
        line += description;
        line += strings[11];

        line += strings[7];
        line += strings[10];
        line += getFirstNote();
        line += strings[12];

        // The level is read once here, and only when it is zero is the shared Counter incremented
        // after the report is built.
        int level = getLevel();

        line += strings[6];
        line += getSecondNote();
        line += strings[0];

        line += strings[3];
        line += strings[6];
        line += getFirstPersonName();
        line += strings[0];

        line += strings[6];
        line += getSecondPersonName();
        line += strings[0];

        line += strings[5];

        line += strings[2];

        line += DateUtils.formatDateWith(start.getTime(), strings[9]);
        line += strings[4];
        line += DateUtils.formatDateWith(end.getTime(), strings[8]);
        line += strings[0];

        line += strings[13];
        line += getDurationDays();
        line += strings[0];

        if (level == 0)
        {
            int count = Counter.get();
            count++;
            Counter.set(count);
        }

        return line;
    }

    /**
     * Static, so setLevel affects every Entry; the static initializer sets it to 82.
     */
    private static int level;

    public static void setLevel(int newLevel)
    {
        level = newLevel;
    }

    public static int getLevel()
    {
        return level;
    }

    public static int getLevelCode()
    {
        // Returns 98 only when the level is zero, otherwise 0.
        if (getLevel() == 0)
        {
            return 98;
        }
        return 0;
    }

    private static final String keys[];

    static
    {
        // All 14 slots start as empty strings, so any slot decode does not reach is still
        // non-null.
        String[] strings = new String[14];
        java.util.Arrays.fill(strings, "");
        setLevel(82);
        int count = decode("", 4, 93, strings, 0);
        // The second call starts at the count returned by the first, so its strings follow the
        // first batch in the array.
        decode("", 4, 33, strings, count);
        keys = strings;
    }

    // each part holds XOR-encoded strings: the length of the first one is given,
    // every later one is preceded by a char holding its length
    private static int decode(String part, int length, int key, String[] out, int count)
    {
        // An empty part leaves count unchanged. Otherwise each string is XORed char by char with
        // key ^ mask(index), with index restarting at zero for every string; the length of each
        // later string is read from the char just before it. Results go to out[count++], and
        // writing more strings than out has slots throws ArrayIndexOutOfBoundsException.
        if (part.isEmpty()) return count;
        int offset = 0;
        while (true)
        {
            char[] chars = part.substring(offset, offset + length).toCharArray();
            int index = 0;
            do
            {
                chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
                index++;
            }
            while (index < chars.length);
            out[count++] = new String(chars).intern();

            offset += length;
            if (offset >= part.length()) return count;
            // The char's numeric value is used directly as the next string's length.
            length = part.charAt(offset);
            offset++;
        }
    }

    private static int mask(int index)
    {
        // index % 7 picks one of seven constants, so the mask repeats every seven positions.
        switch (index % 7)
        {
            case 0: return 23;
            case 1: return 97;
            case 2: return 69;
            case 3: return 38;
            case 4: return 92;
            case 5: return 113;
            default: return 111;
        }
    }
}
