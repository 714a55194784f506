/*
 * Abstract base for an object whose built-in properties are read and written through Key objects.
 * Each Property constant maps to a typed accessor, and extra string-keyed entries live in a
 * nullable ObjectProperties store. Writes go through setPropertyChecked, which calls applyProperty
 * and then stamps the current date unless the object is read-only or the key is excluded. Changed
 * values are announced through a keyed ObserverList. Dispatch on Property and DrawMode relies on
 * two lazily built ordinal-to-case tables, and a static initializer fills the message table used
 * for log texts and date patterns.
 */
package unnamed;

import annotations.Exported;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observer;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.apache.logging.log4j.Logger;

public abstract class BaseProperty extends Counter implements BindingFactory, Marker4 {
    /**
     * Observers are registered per key; setProperty(Key, Object) and notifyPropertyChanged both
     * fire through this list, and no property values are stored here.
     */
    private final ObserverList listeners = new ObserverList();

    protected BaseProperty() {
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    protected void onAttached(BaseProperty property) {
    }

    @NotNull
    public abstract String getBaseName();

    @NotNull
    public abstract String getDescription2();

    @Override
    @NotNull
    public String getDisplayName() {
        return getDescription2();
    }

    @Exported
    @NotNull
    public abstract String getTitle();

    public abstract long getTimestamp();

    @NotNull
    public final String getText() {
        // Final alias, so getText always yields getTitle; getProperty answers NAME reads through
        // this.
        return getTitle();
    }

    protected abstract boolean applyString(String source, boolean flag);

    public abstract boolean isReadOnly();

    public boolean isWritable() {
        return isReadOnly();
    }

    public abstract String getDescription();

    public abstract boolean setString(String text, boolean flag);

    public boolean setObjectValue(Object value) {
        return setObjectValue(Objects.toString(value));
    }

    public abstract boolean isEnabled();

    public abstract boolean applyBoolean(boolean value, boolean flag);

    public boolean applyObject(Object value, boolean flag) {
        // Only String values reach setString; any other type, including null, is rejected with
        // false and nothing is written.
        if (value instanceof String) {
            return setString((String) value, flag);
        }
        return false;
    }

    public boolean applyBoxed(Object value, boolean flag) {
        // A null from toBoolean means the value could not be read as a boolean, so false is
        // returned and applyBoolean is skipped; SHOWCOMMENT writes come through here.
        Boolean parsed = ColorUtils.toBoolean(value);
        if (parsed != null) {
            return applyBoolean(parsed.booleanValue(), flag);
        }
        return false;
    }

    public AccessMode getAccess() {
        // Base access is read-only, so isAccessEnabled is false and getPropertyState's fallback
        // branches report READ_ONLY unless a subclass overrides this.
        return AccessMode.READ_ONLY;
    }

    public boolean isAccessEnabled() {
        return getAccess() == AccessMode.ENABLED;
    }

    protected void onAccessChanged(AccessMode mode) {
    }

    public abstract String getKind();

    protected String formatDate(String format) {
        // Formats getDate directly, while formatDateWith goes through getDateValue; the two differ
        // only when a subclass overrides one of those getters.
        return DateUtils.formatDateWith(getDate(), format);
    }

    public String getDateText() {
        // messages[2] is also the pattern parseDateString parses with, so text produced here can
        // be parsed back by it.
        return formatDate(messages[2]);
    }

    public Date getDate() {
        // The base has no date; every date getter below ends here unless overridden.
        return null;
    }

    public Date getCurrentDate() {
        return getDate();
    }

    protected boolean applyDate(Date date) {
        // The single-argument form always passes true as the flag.
        return applyDateFlag(date, true);
    }

    protected abstract boolean applyDateFlag(Date date, boolean flag);

    protected final boolean applyDateValue(Object value) {
        // Whatever parseDate returns, even null, goes straight to applyDate, unlike
        // parseAndApplyDate, which stops on null.
        return applyDate(DateUtils.parseDate(value));
    }

    public String getFormattedDate() {
        // Used for DATE_CREATED reads, with messages[6] as the pattern.
        return formatDateWith(messages[6]);
    }

    public final String getFormattedText() {
        return getFormattedDate();
    }

    public final String formatWith(String pattern) {
        return formatDateWith(pattern);
    }

    public String formatDateWith(String pattern) {
        return DateUtils.formatDateWith(getDateValue(), pattern);
    }

    public Date getDateValue() {
        return getDate();
    }

    public final Date getDateResult() {
        return getDateValue();
    }

    protected boolean setDateValue(Date newValue) {
        // Override point shared by assignDate, applyDateObject and parseDateString; in the base it
        // ends in applyDateFlag(date, true).
        return applyDate(newValue);
    }

    protected boolean applyDateObject(Object value) {
        return setDateValue(DateUtils.parseDate(value));
    }

    protected boolean parseAndApplyDate(String dateString) {
        // The cast selects the Object overload of parseDate.
        Date parseDate = DateUtils.parseDate((Object) dateString);
        if (parseDate != null) {
            return applyDate(parseDate);
        }
        return false;
    }

    protected void parseDateString(String dateString) {
        // A new formatter is built on each call; SimpleDateFormat keeps mutable parse state, so a
        // shared instance would be unsafe across threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat(messages[2]);
        try {
            setDateValue(dateFormat.parse(dateString));
        } catch (ParseException e) {
            // On a string the pattern cannot parse, the error is logged and the date is left
            // unchanged; the caller gets no failure signal.
            Log.LOGGER.error(Log.describe(e));
        }
    }

    public final void assignDate(Date value) {
        setDateValue(value);
    }

    public boolean rejectString(String value) {
        // The base always throws; applyProperty reaches this for CREATOR writes, so a subclass
        // that accepts them must override it.
        throw new UnsupportedFeatureException();
    }

    @Nullable
    public String getComment() {
        return null;
    }

    public boolean isValidString(@Nullable String value) {
        // The base returns false, so MOD_BY writes report no change and fire no observers.
        return false;
    }

    public abstract Object getProperty(String key);

    @Nullable
    protected abstract ObjectProperties getStore();

    @Nullable
    public String getStoreValue(String key) {
        if (getStore() == null) {
            return "";
        }
        return getStore().getString(key);
    }

    @NotNull
    public String getStoreValueOrDefault(String key, @NotNull String defaultValue) {
        // Without a store the caller's default is returned; otherwise the store's getOrDefault
        // decides.
        if (getStore() == null) {
            return defaultValue;
        }
        return getStore().getOrDefault(key, defaultValue);
    }

    public abstract void setProperty(String key, Object value, boolean flag);

    public abstract void setFlag(String key, boolean value);

    public boolean isDisplayable() {
        // Visibility is decided by Browser.isShown on the style the subclass supplies.
        return Browser.isShown(getStyle());
    }

    protected abstract Browser getStyle();

    @Override
    public void addObserver(Key key, Observer observer) {
        this.listeners.add(key, observer);
    }

    @Override
    public void removeObserver(Key key, Observer observer) {
        this.listeners.remove(key, observer);
    }

    @Override
    public Stream<Key> streamProperties() {
        // Built-in Property constants come first, followed by one StringType for each string key
        // in the store.
        return Stream.concat(Stream.of(Property.values()), getChildren().stream());
    }

    @NotNull
    public List<StringType> getChildren() {
        // Each String-keyed store entry becomes a StringType, and entries with other key types are
        // skipped; with no store the result is an empty list, never null.
        List list = new ArrayList();
        ObjectProperties store = getStore();
        if (store == null) {
            return list;
        }
        Iterator iterator = store.entries().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (entry.getKey() instanceof String) {
                String name = (String) entry.getKey();
                list.add(new StringType(name));
            }
        }
        return list;
    }

    @Override
    public void setProperty(Key key, Object value) {
        // Nothing is stored here; the value is only handed to the key's observers. applyProperty
        // calls this with the previous value after a change.
        this.listeners.fire(key, value);
    }

    /** Tells the observers of the key that its value changed (from the previous value). */
    protected void notifyPropertyChanged(Key key, Object previous) {
        this.listeners.fire(key, previous);
    }

    @Override
    public Object getProperty(Key key) {
        if (key instanceof StringType) {
            // String keys are resolved through the abstract getProperty(String), using their
            // display name.
            return getProperty(((StringType) key).displayName());
        }
        Property builtIn = key.asType(Property.class);
        if (builtIn == null) {
            // Keys that are not a Property use the interface default.
            return BindingFactory.super.getProperty(key);
        }
        // The table turns a constant into a case number, e.g. NAME→1→getText→getTitle and
        // DATE_MOD→5→getDateText. ICON maps to 2 and any constant missing at runtime maps to 0;
        // neither has a case, so both reach the default branch.
        switch (getPropertyOrdinals()[builtIn.ordinal()]) {
            case 1:
                return getText();
            case 3:
                return isReadOnly();
            case 4:
                return getKind();
            case 5:
                return getDateText();
            case 6:
                return getComment();
            case 7:
                return getFormattedDate();
            case 8:
                return getDescription();
            case 9:
                return Boolean.valueOf(isEnabled());
            case 10:
                return getDisplayName();
            case 11:
                return "";
            case 12:
                return "";
            default:
                // An unhandled built-in key is logged with the class name and key, and null is
                // returned.
                Logger logger = Log.LOGGER;
                String[] texts = messages;
                logger.error(new StringBuilder(texts[8]).append(getClass().getSimpleName()).append(texts[10]).append(key).append("").toString());
                return null;
        }
    }

    @Override
    @Deprecated
    public String getPropertyText(Key key, Header header) {
        Property builtIn = key.asType(Property.class);
        if (builtIn == null) {
            return BindingFactory.super.getPropertyText(key, header);
        }
        // Only COMMENT is handled; SHOWCOMMENT (case 9) shares the default branch, so it is logged
        // and gets messages[11].
        switch (getPropertyOrdinals()[builtIn.ordinal()]) {
            case 9:
            default:
                Logger logger = Log.LOGGER;
                String[] texts = messages;
                logger.error(new StringBuilder(texts[3]).append(getClass().getSimpleName()).append(texts[1]).append(key).append("").toString());
                return messages[11];
            case 8:
                return getDescription();
        }
    }

    @Override
    public String getPropertyString(Key key) {
        Property builtIn = key.asType(Property.class);
        if (builtIn == null) {
            // PropertyEntry keys fall back silently; any other non-Property key is logged first
            // and then falls back the same way.
            if (key instanceof PropertyEntry) {
                return BindingFactory.super.getPropertyString(key);
            }
            Logger logger = Log.LOGGER;
            logger.error(new StringBuilder(messages[13]).append(key).append("").toString());
            return BindingFactory.super.getPropertyString(key);
        }
        // LOCKED (3) and ICON (2) have no case here, so both are logged and return null.
        switch (getPropertyOrdinals()[builtIn.ordinal()]) {
            case 1:
                return getTitle();
            case 4:
                return getKind();
            case 5:
                return getDateText();
            case 6:
                return getComment();
            case 7:
                return getFormattedDate();
            case 8:
                return getDescription().replaceAll("", " ").replaceAll(messages[0], "");
            case 9:
                // Same flag as getProperty case 9, but rendered as the text "true" or "false".
                return Objects.toString(Boolean.valueOf(isEnabled()));
            case 10:
                return getDisplayName();
            case 11:
            case 12:
                return "";
            default:
                Logger logger = Log.LOGGER;
                String[] texts = messages;
                logger.error(new StringBuilder(texts[3]).append(getClass().getSimpleName()).append(texts[7]).append(key).append("").toString());
                return null;
        }
    }

    @Override
    public final boolean setPropertyChecked(Key key, Object value, boolean flag) {
        boolean applied = applyProperty(key, value, flag);
        // The date is stamped only after a write is accepted. For example, a NAME write on a
        // writable object that applyString accepts leads to applyDateFlag(now, flag). LOCKED
        // writes also return true from applyProperty, so they stamp too.
        if (applied && !isReadOnly() && shouldNotify(key)) {
            applyDateFlag(new Date(), flag);
        }
        return applied;
    }

    private boolean shouldNotify(Key key) {
        // DATE_MOD is excluded so that an explicit write of the modification date is not
        // immediately replaced by the current time.
        if (key == Property.DATE_MOD) {
            return false;
        }
        DrawMode kind = key.asType(DrawMode.class);
        if (kind == null) {
            return true;
        }
        // DRAWN, DRAWN_IN_3D and DRAWN_IN_MAP map to 1–3 and skip stamping; every other DrawMode
        // constant, including any missing at runtime (slot 0), stamps.
        switch (getFieldOrdinals()[kind.ordinal()]) {
            case 1:
            case 2:
            case 3:
                return false;
            default:
                return true;
        }
    }

    protected boolean applyProperty(Key key, Object value, boolean flag) {
        if (key instanceof StringType) {
            // String keys are always reported as applied, and observers are not fired on this
            // path.
            setProperty(((StringType) key).displayName(), value, flag);
            return true;
        }
        Property builtIn = key.asType(Property.class);
        if (builtIn == null) {
            return BindingFactory.super.setPropertyChecked(key, value, flag);
        }
        // The previous value is read before the write so that observers receive the old value if
        // the write changes anything.
        Object property = getProperty(key);
        boolean changed = false;
        // NAME accepts only String values. VERSION_SOFT is refused. LOCKED, TYPE_MS and EXPORT are
        // accepted with no change, so they return true without notifying. COMMENT and SHOWCOMMENT
        // return their setter's result directly and skip the notification below.
        switch (getPropertyOrdinals()[builtIn.ordinal()]) {
            case 1:
                if (value instanceof String) {
                    changed = applyString((String) value, flag);
                }
                break;
            case 11:
                return false;
            default:
                Logger logger = Log.LOGGER;
                String[] texts = messages;
                logger.error(new StringBuilder(texts[3]).append(getClass().getSimpleName()).append(texts[4]).append(key).append("").toString());
                return false;
            case 3:
            case 10:
            case 12:
                break;
            case 4:
                changed = rejectString((String) value);
                break;
            case 5:
                changed = applyDateValue(value);
                break;
            case 6:
                changed = isValidString((String) value);
                break;
            case 7:
                changed = applyDateObject(value);
                break;
            case 8:
                return applyObject(value, flag);
            case 9:
                return applyBoxed(value, flag);
        }
        if (changed) {
            // Only a reported change fires observers; e.g. a NAME write whose applyString returns
            // true fires with the old title.
            setProperty(key, property);
        }
        // True means the key was handled, not that its value changed.
        return true;
    }

    @Override
    public AccessMode getPropertyState(Key key, Object value) {
        Property builtIn = key.asType(Property.class);
        if (builtIn == null) {
            return BindingFactory.super.getPropertyState(key, value);
        }
        switch (getPropertyOrdinals()[builtIn.ordinal()]) {
            case 1:
                // NAME is locked while the object is read-only; otherwise it follows the general
                // access mode.
                return isReadOnly() ? AccessMode.READ_ONLY : getAccess();
            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
            case 11:
                // Creator, both dates, modifier, type and version are never editable through this
                // method.
                return AccessMode.READ_ONLY;
            case 9:
            case 12:
                return AccessMode.ENABLED;
            default:
                // LOCKED, ICON, COMMENT and unmapped constants use getAccess, which is read-only
                // in the base.
                return getAccess();
        }
    }

    @Override
    public boolean visit(ActionGroup group) {
        return visitWith(group, this);
    }

    public boolean visitWith(ActionGroup group, BindingFactory context) {
        Filter2 filter = Filter2.getInstance();
        // With no context or a disabled filter, nothing is added and false is returned.
        if (context == null || !filter.isEnabled()) {
            return false;
        }
        Consumer<RuleNode> reporter = node -> {
            // Each rule node is matched against the context; a node with no match, or a match
            // without a kind, adds nothing.
            PluginMatch match = Filter2.match((ProfileRule) node, context, NullReporter.INSTANCE);
            if (match == null || match.kind == null) {
                return;
            }
            StringBuilder builder = new StringBuilder(String.valueOf(match.kind.name()));
            String[] texts = messages;
            // The item text is the kind name, the messages[9] separator and the detail; flagged
            // matches get the messages[5] prefix and are added as flagged.
            String text = builder.append(texts[9]).append(match.detail).toString();
            if (match.flagged) {
                text = new StringBuilder(texts[5]).append(text).toString();
            }
            group.add(new ContextActionItem(this, new ContextKey(text), null, match.flagged));
        };
        // The context's NAME is logged only when filter verbosity is above 1.
        if (filter.verbosity() > 1) {
            Log.LOGGER.debug(new StringBuilder(messages[12]).append(context.lookup(Property.NAME)).toString());
        }
        // The reporter runs on the nodes filter.apply passes to it, and filter.apply's result is
        // returned.
        return filter.apply(reporter, context);
    }

    public void setStore(ObjectProperties store) {
        getStore().putAll(store);
    }

    public abstract void applyFlags(boolean value, boolean flag);

    public boolean canEdit() {
        return false;
    }

    public boolean canCopy() {
        throw new UnsupportedOperationException();
    }

    public boolean applyLockState(boolean lock) {
        AppContext3 context = AppContext3.current();
        // Without an active context this returns false; with one it always throws, so resetLock
        // also throws in that case.
        if (context == null || !context.isActive()) {
            return false;
        }
        throw new UnsupportedOperationException();
    }

    public void resetLock() {
        applyLockState(false);
    }

    /**
     * The tables are published through volatile fields; concurrent first calls may each build one,
     * but the copies are identical, so either may win.
     */
    private static volatile int[] propertyOrdinals;
    private static volatile int[] fieldOrdinals;
    /**
     * Replaced wholesale by setParents; the static initializer sets it to a three-slot array of
     * nulls.
     */
    private static Counter[] parents;
    /**
     * Fourteen entries, indexed 0–13 by the log texts, date patterns and separators above.
     */
    private static final String[] messages;

    static int[] getPropertyOrdinals() {
        int[] ordinals = propertyOrdinals;
        if (ordinals != null) {
            return ordinals;
        }
        // Every slot starts at 0, and each try assigns one constant's case number; if a constant
        // is missing at runtime, the NoSuchFieldError leaves its slot at 0, which each switch
        // treats as its default.
        int[] table = new int[Property.values().length];
        try {
            table[Property.COMMENT.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[Property.CREATOR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[Property.DATE_CREATED.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[Property.DATE_MOD.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[Property.EXPORT.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[Property.ICON.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[Property.LOCKED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[Property.MOD_BY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[Property.NAME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[Property.SHOWCOMMENT.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[Property.TYPE_MS.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[Property.VERSION_SOFT.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        // The table is published only after it is fully filled.
        propertyOrdinals = table;
        return table;
    }

    static int[] getFieldOrdinals() {
        int[] ordinals = fieldOrdinals;
        if (ordinals != null) {
            return ordinals;
        }
        // Same scheme for DrawMode; shouldNotify relies only on the entries that map to 1–3.
        int[] table = new int[DrawMode.values().length];
        try {
            table[DrawMode.CENTER_PIVOT.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[DrawMode.CENTER_TRANSLATE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[DrawMode.COLOR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[DrawMode.DRAWN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[DrawMode.DRAWN_IN_3D.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[DrawMode.DRAWN_IN_MAP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[DrawMode.EULER_ANGLES_PIVOT.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[DrawMode.HYPERLINK.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[DrawMode.POS_MAX.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            table[DrawMode.POS_MIN.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        fieldOrdinals = table;
        return table;
    }

    public static void setParents(Counter[] newParents) {
        // The caller's array is kept as is, so later changes to it are visible through getParents.
        parents = newParents;
    }

    public static Counter[] getParents() {
        return parents;
    }

    // Decodes the message table: every chunk is prefixed by its length and
    // each character is xor-ed with a key and a position-dependent mask.
    static {
        // The size 14 matches the message indices 0–13.
        String[] decoded = new String[14];
        int count = 0;
        Counter[] initialParents = new Counter[3];
        String data = "";
        int length = data.length();
        char chunkLength = 5;
        setParents(initialParents);
        int pos = -1;
        // Pre-filled so that any index left unwritten still holds a string.
        java.util.Arrays.fill(decoded, "");
        next:
        while (true) {
            // An empty source publishes the pre-filled array unchanged.
            if (data.length() == 0) { messages = decoded; break; }
            int key = 48;
            pos++;
            // The first chunk has a fixed length of 5: pos goes from -1 to 0, chars 0–4 are read,
            // the length of the next chunk is at 5, and that chunk starts at 6.
            String chunk = data.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 66;
                            break;
                        case 1:
                            mask = 29;
                            break;
                        case 2:
                            mask = 78;
                            break;
                        case 3:
                            mask = 15;
                            break;
                        case 4:
                            mask = 77;
                            break;
                        case 5:
                            mask = 9;
                            break;
                        default:
                            mask = 51;
                            break;
                    }
                    // The mask cycles with index % 7, so the pattern repeats every seven
                    // characters; index 8 uses the same mask as index 1.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                // Mode -1 marks the first source and mode 0 the second; each decoded value fills
                // the next slot.
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < length) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        // When the second source is exhausted, the table is published and both
                        // loops end.
                        messages = decoded;
                        break next;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < length) {
                            chunkLength = data.charAt(pos);
                            continue next;
                        }
                        // When the first source is exhausted, decoding switches to the second
                        // source, resetting pos to -1 and using the character constant '!' as its
                        // first chunk length.
                        data = "";
                        length = data.length();
                        chunkLength = '!';
                        pos = -1;
                        break;
                }
                // The second phase uses a different key and mode 0, so it ends through the
                // publishing branch above.
                key = 118;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                mode = 0;
            }
        }
    }
}
