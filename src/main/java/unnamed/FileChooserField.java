/*
 * Box holding a path text field and a browse button that together edit one Browser value and
 * expose it as a string through StringChannel. Typing and browsing both end in setValue, which
 * mirrors the text into the field, keeps the value's type, notifies ChangeListeners when the value
 * differs and recolours the titled border gray or red by validity. An AtomicBoolean breaks the
 * loop where writing the field text fires the text listener, which would call setValue again.
 * Static helpers store and load paths in the user Preferences node for this class under
 * caller-supplied keys.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.Preferences;

import javafx.stage.FileChooser;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class FileChooserField extends Box implements StringChannel {

	private static final long serialVersionUID = 7274601050311952633L;	
	
	public final JTextField textField;
	public final JButton browseButton;
	final EventListenerList listeners;
	/**
	 * Current value, kept non-null: setValue ignores null and the field starts with an empty
	 * Browser.
	 */
	@NotNull
	private transient Browser value = new Browser();

	private static final Preferences prefs;
	private static final String lastDirKey;
	/**
	 * True while the component itself is writing the field or applying typed text, so the
	 * resulting text event does not become another setValue.
	 */
	private final AtomicBoolean updating = new AtomicBoolean(false);
	private String title;
	private transient ComponentBinder binder;

	/**
	 * Looks the key up in preferences; when it is absent, falls back to the entry under
	 * strings[2], and then to the application's home directory.
	 */
	public static Browser loadValue(final String key){
		final String defaultPath = prefs.get(strings[2],AppContext.current().getHomeDir());
		final String path = prefs.get(key,defaultPath);

		return new Browser(path, Path.class);
	}

	/**
	 * Besides storing the full path under key, records a directory under strings[1]: for a file
	 * its parent, for a directory the path itself, replaced by its parent when getCacheTable()
	 * returns null.
	 */
	public static void saveValue(final String key,final Path path){	
		final int[] numbers = AbstractSceneLoader.getCacheTable();
		
		if( path.toFile().isDirectory() ){
			prefs.put(strings[1], path.toString());

			if( null == numbers ){
				prefs.put(strings[1],path.getParent().toString());
			}
		}else{
			prefs.put(strings[1],path.getParent().toString());
		}

		prefs.put(key,path.toString());				
	}

	/**
	 * Type of the current value; typed text and accept() reuse it so new values keep the same
	 * type.
	 */
	public Class<?> getValueType(){		
		return this.value.getType();
	}
		
	int axis = BoxLayout.LINE_AXIS;
	public void setAxis(final int axis){
		this.axis = axis;
	}

	/**
	 * Forwards to both children, since disabling the Box alone does not disable the controls
	 * inside it.
	 */
	@Override
	public void setEnabled(final boolean b){
		super.setEnabled(b);
		this.textField.setEnabled(b);
		this.browseButton.setEnabled(b);
	}
	
	public FileChooserField(final Browser value, final String tip){
		// Untitled field for opening a single file, with the default button text and no extension
		// filters.
		this("",value, tip, DialogMode.OPEN_ONE,null);
	}
	
	public FileChooserField(final String title, final Browser value, final String tip, final DialogMode type, final List<FileChooser.ExtensionFilter> inspectors){
		this(title, value, tip, strings[0], type, inspectors);
	}

	public FileChooserField(
		final String title,
		final Browser value,		
		final String tip,
		final String buttonText,
		final DialogMode type,
		final List<FileChooser.ExtensionFilter> inspectors)
	{
		super(BoxLayout.LINE_AXIS);

		this.title = title;
		final int[] numbers = AbstractSceneLoader.getCacheTable();
		this.textField = new JTextField();
		this.browseButton = new JButton(buttonText);
		this.listeners = new EventListenerList();

		this.textField.setToolTipText(tip);		
		add(this.textField);
		add(this.browseButton);

		UiStyles.addTextChangeListener(this.textField, this::onTextChanged);

		// The browse button opens a dialog in the given mode with the given filters; see
		// chooseFile.
		this.browseButton.addActionListener((ev)->{
			chooseFile(type, inspectors);
		});			
		
		setBorderColor(Color.gray);
		// Caps only the height, so the text field can stretch along the row but not grow tall.
		this.textField.setMaximumSize(new Dimension(Integer.MAX_VALUE,35));

		// The binder gets this component, a titled blue border and a callback that turns a string
		// into a path through setPath.
		this.binder = new ComponentBinder(			
			this,
			UiStyles.createTitledLineBorder(Color.BLUE, this.title),
			true,
			(BindingAction) path -> setPath(Path.of(path)));
		
		// Runs after the listeners and border exist, so the initial text and border colour go
		// through the normal update path.
		setValue(value);

		if( null == numbers ){		
			int count = Counter.getCount();
			count++;
			Counter.setCount(count);
		}
	}

	@SuppressWarnings("unused")
	private void showFiles(final File[] files)
	{
		if( files.length <= 0 ){			
			return ;
		}

		final File file = files[0];
		if( !file.exists() ){
			return;
		}

		final String path = file.getAbsolutePath();
		this.textField.setText(path);
	}

	/**
	 * Each tooltip is set only when CollectionUtils.isUnset reports its text as set; the button's
	 * text is derived from the same source with strings[3] appended.
	 */
	public void applyTooltips(final LocalizedText  all){
		LocalizedText text = all.suffixed(	);
		if( !CollectionUtils.isUnset(text, true)){
			this.textField.setToolTipText(text.toString());
		}
		
		text = all.append3(strings[3]);
		if( !CollectionUtils.isUnset(text, true)){
			this.browseButton.setToolTipText(text.toString());
		}
	}
	
	/**
	 * Builds a Browser from the typed text and the current type, then applies it unless the
	 * component is already updating, in which case the text came from setValue itself.
	 */
	private void onTextChanged(final ChangeEvent e){
		final JTextField source = (JTextField) e.getSource();
		if( source == null ){
			return;
		}

		final Browser newValue = new Browser(
			source.getText(),
			getValueType(),
			false
		);

		if( this.updating.get() ){
			return;			
		}
		this.updating.set(true);
		setValue( newValue );
		this.updating.set(false);
	}	

	/**
	 * An empty value counts as valid and an unresolvable one as invalid; a resolved value that
	 * isPresent must also exist, and anything else is valid.
	 */
	private boolean isValidPath(){
		if( CollectionUtils.isEmpty(this.value)){
			return true;
		}
		
		final String path = this.value.resolve(false);
		if( null == path ){
			return false;
		}
		
		if( this.value.isPresent() ){
			return this.value.isExisting();
		}
		
		return true;
	}
	
	/**
	 * Focus listeners go to the text field, so focus events follow the editable part rather than
	 * the surrounding Box.
	 */
	@Override
	public synchronized void addFocusListener(FocusListener l) {
		this.textField.addFocusListener(l);
	}
	
	@Override
	public synchronized void removeFocusListener(FocusListener l) {
		this.textField.removeFocusListener(l);
	}
	
	public void addChangeListener(final ChangeListener listener)
	{
				
		this.listeners.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(final ChangeListener listener)
	{		
		this.listeners.remove(ChangeListener.class, listener);
	}

	private void chooseFile(
		final DialogMode mode,
		final List<FileChooser.ExtensionFilter> inspectors)
	{
		// The dialog starts from the current value's path, or with no start location when the
		// value has none.
		final Path dir = this.value.getPath();
		final File file = dir == null? null :dir.toFile();

		final ChooserResult result = FileDialogs2.choose(mode,file,inspectors);
		// A cancelled dialog yields no file and leaves the value untouched.
		if( result.getFile() == null ){
			return;
		}
		
		final Path path = result.getFile().toPath();
		if( path == null )
		{
			return;
		}
		
		setPath(path);		
	}

	public void setValue(final Browser newValue){
		final int[] numbers = AbstractSceneLoader.getCacheTable();
		if( newValue == null ){
			return;
		}
		final String path = newValue.toString();	

		// Skips the write when the text already matches; the flag keeps the write from re-entering
		// through onTextChanged.
		if( !this.updating.get() && !path.equals(this.textField.getText())){
			this.updating.set(true);
			this.textField.setText(path);
			this.updating.set(false);
		}

		// A new value with a type forces that type onto the current value; one without a type
		// inherits the current type.
		Class<?> type = newValue.getType();
		if( type != null ){
			this.value.setType(type);
		}else{
			newValue.setType(getValueType());
			if( null == numbers ){
				this.value.setType(type);
			}
		}

		// The event captures the old and the new value before the field is replaced, and listeners
		// run only when the two differ.
		if( !newValue.equals(this.value)){
			final ValueChangeEvent event = new ValueChangeEvent(this, this.value, newValue);
			this.value = newValue;
			
			final ChangeListener[] changeListeners = this.listeners.getListeners(ChangeListener.class);
			int index = 0;
			if( null == numbers ){
				changeListeners[index++].stateChanged(event);
			}
			for( ; index < changeListeners.length; index++ ){
				changeListeners[index].stateChanged(event);
			}
		}
		
		// Validity indicator.
		setBorderColor(isValidPath() ? Color.gray : Color.red);
	}	

	/**
	 * Shared entry for the browse dialog and the binder callback.
	 */
	public void setPath(final Path path){
		setValue(new Browser(path));
	}

	public void setBorderColor(final Color color){	
		setBorder( UiStyles.createTitledLineBorder(color,this.title));
	}
	
	public String getText(){
		return this.textField.getText();
	}
	
	@Override
	public String get() {
		return getText();
	}
	
	/**
	 * Wraps the string with the current type, so text written through the channel keeps the
	 * field's value type.
	 */
	@Override
	public void accept(String t) {
		setValue(new Browser(t, getValueType()));
	}
		
	/**
	 * Unlike setEnabled, false leaves the field enabled but read-only, so its text can still be
	 * selected.
	 */
	public void setEditableAndEnabled(final boolean editableAndEnabled){
		this.textField.setEditable(editableAndEnabled);
		this.browseButton.setEnabled(editableAndEnabled);
	}

	/**
	 * Used as the default button text (0), the preference keys (1 and 2) and the tooltip suffix
	 * (3).
	 */
	private final static String strings[];

	// Decodes the packed strings: each segment is preceded by its length.
	static{
		final String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int length = packed.length();
		int segmentLength = 3;
		int position = -1;
		int key = 86;
		boolean second = false;
		java.util.Arrays.fill(decoded, "");
		// Two passes run over packed inputs with different first lengths and keys; after each
		// segment the next character gives the next segment's length, and slots not filled keep
		// the value set by Arrays.fill.
		if (packed.length() > 0)
		while( true ){
			position++;
			final char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do{
				final int mask;
				switch( index % 7 ){
				case 0: mask = 31; break;
				case 1: mask = 86; break;
				case 2: mask = 51; break;
				case 3: mask = 71; break;
				case 4: mask = 98; break;
				case 5: mask = 122; break;
				default: mask = 97; break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			}while( index < chars.length );
			decoded[count++] = new String(chars).intern();

			position += segmentLength;
			if( position < length ){
				segmentLength = packed.charAt(position);
				continue;
			}
			if( second ){
				break;
			}
			packed = "";
			length = packed.length();
			segmentLength = 4;
			position = -1;
			key = 32;
			second = true;
		}
		strings = decoded;
		lastDirKey = strings[1];
		// Set at the end of class loading, before any instance or static helper can use it.
		prefs = Preferences.userNodeForPackage(FileChooserField.class);
	}
}
