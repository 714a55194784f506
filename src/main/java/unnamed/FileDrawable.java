/*
 * Base for drawables tied to a file path: the constructor keeps the path and its last segment as
 * the name. For an existing file it also keeps the absolute parent folder with forward slashes, so
 * C:\data becomes C:/data.
 */
package unnamed;

import app.math.PointF2;
import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec2f;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.File;

public abstract class FileDrawable
{
	private String path;

	private String parentPath;
	
	private String name;
	
	public String getPath() { return path; }

	public String getParentPath() { return parentPath; }
	
	public String getName() { return name; }
	
	public abstract void draw(Graphics2D g, PointF3 pos, PointF2 min, Vec2f min2, float k, float size, AffineTransform imt, PointD3 imp);
	
	public FileDrawable(String path)
	{
		Counter[] state = getState();
		this.path = path;
		File file = new File(this.path);
		this.name = file.getName();
		
		if(file != null && file.exists())
		{
			parentPath = file.getParentFile().getAbsolutePath();
			parentPath = parentPath.replace("\\", "/");
		}
		// The static block installs a one-element array, so the shared count grows only after
		// setState(null).
		if(state==null)
		{
			int count = Counter.getCount();
			count++;
			Counter.setCount(count);
		}
	}

	public static void setState(Counter[] state)
	{
		FileDrawable.state = state;
	}

	private static Counter[] state;

	public static Counter[] getState()
	{
		return state;
	}

	static
	{
		if(getState()==null) setState(new Counter[1]);
	}
}
