/*
 * Mutable holder for a resource's file, raw data, format, name, description, change source and
 * storage listener, all read and written through plain accessors.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;

public class ResourceSettings
{
	/**
	 * Starts as NONE, so getType returns a value before setType is called.
	 */
	@NotNull protected ChangeSource type = ChangeSource.NONE;

	@Nullable protected java.io.File file;
	@NotNull protected EntryListener storage;
	/**
	 * The array is stored and returned as the same reference, so changes made through either side
	 * are visible to the other.
	 */
	private byte[] data;

	/**
	 * getFormat returns null until setFormat is called, because neither the field nor the
	 * constructor sets it.
	 */
	@NotNull protected FileExtension format;
	@NotNull private String name = "";
	@NotNull private String description = "";

	public File getFile() { return file; }
	public void setFile(File file) { this.file = file; }
	public ChangeSource getType() { return type; }
	public void setType(ChangeSource _type) { this.type = _type; }
	public EntryListener getStorage() { return storage; }
	public void setStorage(@NotNull EntryListener storage) { this.storage = storage; }

	public void setData(byte[] data) { this.data = data; }
	public byte[] getData() { return data; }

	public void setFormat(FileExtension format) { this.format = format; }
	public FileExtension getFormat() { return format; }

	public void setName(String _name) { name = _name; }
	public String getName() { return name; }

	public void setDescription(String desc) { description = desc; }
	public String getDescription() { return description; }

	public ResourceSettings()
	{
		storage = new Stopwatch2(true);
	}
}
