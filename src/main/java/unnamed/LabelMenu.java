/*
 * Adds nothing; its constructor passes all four arguments straight to CopyMenus.
 */
package unnamed;

import javax.swing.JLabel;

@Deprecated
public class LabelMenu extends CopyMenus {

	public LabelMenu(JLabel jl,String string, String string2,
			boolean b){
		super( jl, string,  string2,
				 b);
	}

}
