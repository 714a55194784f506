/*
 * Provides a Swing file chooser that starts in a class-wide default directory, disables the
 * application through AppInfo while any of its modal dialogs is open, and builds its UI delegate
 * under the system look and feel. The static showFileDialog and chooseFile create a chooser, set
 * its starting directory and suggested file name, then call runDialog. runDialog installs the
 * extension filters, shows the dialog and turns an approved selection into a Path, or returns null
 * on cancel. The dialog field is assigned only in createDialog, so setDialogIcon needs a dialog to
 * have been created first.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.awt.Color;
import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import javafx.stage.FileChooser;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

@SuppressWarnings("serial")
public class CustomFileChooser extends JFileChooser implements ChooserSource {
	/**
	 * Set by createDialog and null until the first dialog is built; setDialogIcon depends on it.
	 */
	private JDialog dialog;
	/**
	 * Static, so setDefaultDirectory affects every chooser later built with the no-argument
	 * constructor.
	 */
	private static File defaultDirectory;
	private static final String[] strings;
	// decodes the string table
	static{
		String[] decoded = new String[2];
		int decodedCount = 0;
		String encoded = "";
		int aStringLength = encoded.length();
		int aStringDivider=16;
		int aStringIndex=-1;
		// Every slot starts as an empty string, so any slot the loop does not fill reads as ""
		// rather than null.
		java.util.Arrays.fill(decoded, "");
		if (encoded.length() > 0)
		while(true){
			aStringIndex+=1;
			char[] array=encoded.substring(aStringIndex, aStringIndex+aStringDivider).toCharArray();
			int j=0;
			do{
				int mask;
				switch(j%7){
					case 0:
						mask=117;
						break;
					case 1:
						mask=10;
						break;
					case 2:
						mask=19;
						break;
					case 3:
						mask=82;
						break;
					case 4:
						mask=84;
						break;
					case 5:
						mask=108;
						break;
					default:
						mask=94;
						break;
				}
				array[j]=(char)(array[j]^(65^mask));
				j++;
			}while(j<array.length);
			decoded[decodedCount++]=new String(array).intern();
			if((aStringIndex+=aStringDivider)<aStringLength)
				aStringDivider=encoded.charAt(aStringIndex);
			else
				break;
		}
		strings=decoded;
		defaultDirectory=null;
	}
	public static void setDefaultDirectory(File defaultDirectory) {
		CustomFileChooser.defaultDirectory = defaultDirectory;
	}
	public File getDefaultDirectory(){
		return defaultDirectory;
	}
	public CustomFileChooser(final File file){
		super();
		setCurrentDirectory(file);
		this.addComponentListener(new FileChooserCursorResetListener(this));
	}
	public CustomFileChooser(){
		// Reads the shared default when the chooser is built; a null default leaves JFileChooser
		// on the user's default directory.
		this(defaultDirectory);
	}
	public void restoreDirectory(){
		// Switches only when the default is non-null and still exists on disk; otherwise the
		// current directory is left as it is.
		if((defaultDirectory==null ? false : true) ? defaultDirectory.exists() : false)
			setCurrentDirectory(defaultDirectory);
	}
	@Override protected JDialog createDialog(Component parent) throws HeadlessException{
		JDialog dialog = super.createDialog(parent);
		dialog.setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLoader.getLogoUrl()));
		// Keeps the created dialog so setDialogIcon can replace its icon later.
		return this.dialog=dialog;
	}
	@Override public int showOpenDialog(Component parent){
		int result;
		// JFileChooser routes showOpenDialog through showDialog, so this disable/enable pair runs
		// nested inside the one in showDialog.
		AppInfo.setEnabled(false);
		result = super.showOpenDialog(parent);
		AppInfo.setEnabled(true);
		return result;
	}
	@Override public void approveSelection(){
		super.approveSelection();
		if(getSelectedFile()==null)
			return;
	}
	@Override public void setFileSelectionMode(int mode){
		super.setFileSelectionMode(mode);
		if(mode==DIRECTORIES_ONLY)
			addChoosableFileFilter(new DirectoryFilter());
	}
	@Override public int showDialog(final Component comp, final String approveButtonText){
		int result;
		AppInfo.setEnabled(false);
		result = super.showDialog(comp, approveButtonText);
		AppInfo.setEnabled(true);
		return result;
	}
	@Override public int showSaveDialog(Component parent){
		int result;
		AppInfo.setEnabled(false);
		result = super.showSaveDialog(parent);
		AppInfo.setEnabled(true);
		return result;
	}
	public void setDialogIcon(String title){
		dialog.setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLoader.getPrefixedUrl(title)));
	}
	// temporarily switch to the system look and feel while the UI delegate is installed
	@Override public void updateUI(){
		LookAndFeel laf = UIManager.getLookAndFeel();
		try{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}catch(Throwable ex){
			// A null laf marks the switch as failed, so the block below is skipped and no colour
			// or restore is attempted.
			laf=null;
		}
		super.updateUI();
		if(laf==null ? false : true){
			// The background is read while the system look is still installed, so the chooser
			// keeps that colour after the restore.
			Color color = UIManager.getColor(strings[0]);
			setBackground(color);
			setOpaque(true);
			try{
				// Restores the application's look so components created afterwards do not pick up
				// the system look.
				UIManager.setLookAndFeel(laf);
			}catch(UnsupportedLookAndFeelException ex){
				Log.LOGGER.debug(Log.describe(ex));
			}
		}
	}
	public File resolveFile(AppResources rs, boolean confirm){
		return rs.resolve(getSelectedFile(), confirm);
	}
	public static Path chooseFile(String title, Path shared, Component comp){
		// Directory-only mode, no suggested name, no candidate filters (so the accept-all filter
		// stays on) and no extension check.
		return showFileDialog(title, shared, null, comp, DIRECTORIES_ONLY, null, false);
	}
	public static Path showFileDialog(String title, Path shared, String fileString, Component comp, int mode, List<ExtensionFileFilter> cands, boolean validate){
		CustomFileChooser fc;
		fc=new CustomFileChooser();
		if(shared==null ? false : true){
			File file = shared.toFile();
			fc.setCurrentDirectory(file);
		}
		if(!CollectionUtils.isEmptyText(fileString)){
			File selectedFile;
			// Only when validating with candidates, the last candidate's first extension is
			// appended straight onto the suggested name, with no separator added here.
			if(validate && !CollectionUtils.isEmpty(cands))
				fileString+=""+cands.get(cands.size()-1).getExtensions()[0];
			selectedFile=new File(fileString);
			fc.setSelectedFile(selectedFile);
		}
		fc.setDialogTitle(title);
		Path result = fc.runDialog(title, comp, mode, cands, validate);
		return result;
	}
	public Path runDialog(String title, Component dialogParent, int mode, List<ExtensionFileFilter> cands, boolean validate) {
		Path result;
		setMultiSelectionEnabled(false);
		int[] defaults = FileUtil.defaultFlags();
		setFileSelectionMode(mode);
		setAcceptAllFileFilterUsed(cands==null);
		// The candidates go to setFileFilter in list order, so the last one ends up as the active
		// filter.
		if(cands==null ? false : true){
			Iterator<ExtensionFileFilter> iterator = cands.iterator();
			if(defaults!=null)
				setFileFilter(iterator.next());
			while(iterator.hasNext())
				setFileFilter(iterator.next());
		}
		if(showDialog(dialogParent, title)==JFileChooser.APPROVE_OPTION){
			File selectedFile;
			ExtensionFileFilter ff;
			Path path;
			selectedFile=getSelectedFile();
			// The active filter is used only when it is an ExtensionFileFilter and
			// FileUtil.defaultFlags returned null. Otherwise a fallback filter is built from
			// strings[1] and AppResources.defaultAlpha, and validation is turned off so the name
			// is kept as chosen.
			if(getFileFilter() instanceof ExtensionFileFilter && defaults==null)
				ff=(ExtensionFileFilter)getFileFilter();
			else{
				ff=new ExtensionFileFilter(strings[1],AppResources.defaultAlpha);
				validate=false;
			}
			path=selectedFile.toPath();
			// Example: with validation on and filter extensions {a, b}, a chosen name ending in
			// neither goes to FileUtil.withExtension with a; a name that matches is returned as
			// its absolute path.
			if(validate ? !FileUtil.matchesExtensions(path, ff.getExtensions()) : false)
				result=FileUtil.withExtension(path, ff.getExtensions()[0], true);
			else
				result=path.toAbsolutePath();
		}
		else
			result=null;
		return result;
	}
	@NotNull @Override public ChooserResult buildResult(DialogMode mode, File startLocation,
			String dialogTitle, List<FileChooser.ExtensionFilter> filters, LocalizedText option) {
		// Always throws, so this chooser cannot be used through the ChooserSource result builder.
		throw new UnsupportedFeatureException();
	}
}
