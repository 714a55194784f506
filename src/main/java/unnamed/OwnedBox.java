/*
 * Box whose layout pass is coordinated with shared state looked up for its owning frame through
 * OwnerFrame.stateOf. When that state is marked dirty, it clears the mark, refreshes, lays out,
 * finishes and applies the resulting bounds to the owner. A plain layout then always runs and the
 * mark is cleared again. Three fixed messages are printed to standard output around each pass.
 */
package unnamed;

import javax.swing.Box;

class OwnedBox extends Box{

	final OwnerFrame owner;

	OwnedBox(final OwnerFrame owner,final int axis){
		super(axis);

		this.owner = owner;		
	}

	@Override
	public void doLayout(){
		System.out.println(strings[2]);

		System.out.println(strings[0]);

		// When dirty, the children are laid out twice in one call: once between refreshLayout and
		// finishLayout, and once afterwards.
		if( OwnerFrame.stateOf(this.owner).dirty ){
			OwnerFrame.stateOf(this.owner).dirty = false;
			OwnerFrame.stateOf(this.owner).refreshLayout();

			super.doLayout();

			OwnerFrame.stateOf(this.owner).finishLayout();
			this.owner.applyBounds(OwnerFrame.stateOf(this.owner).bounds);
		}

		super.doLayout();

		OwnerFrame.stateOf(this.owner).dirty = false;

		System.out.println(strings[1]);
	}

	/**
	 * The three printed messages, built once when the class loads.
	 */
	private static final String[] strings;

	// Decodes the packed strings: each segment is preceded by its length.
	static{
		final String[] decoded = new String[3];
		int count = 0;
		final String packed = "";
		final int length = packed.length();
		int segmentLength = 12;
		int position = -1;
		java.util.Arrays.fill(decoded, "");
		if (packed.length() > 0)
		while( true ){
			position++;
			final char[] chars = packed.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do{
				final int mask;
				switch( index % 7 ){
				case 0: mask = 122; break;
				case 1: mask = 97; break;
				case 2: mask = 73; break;
				case 3: mask = 41; break;
				case 4: mask = 15; break;
				case 5: mask = 109; break;
				default: mask = 127; break;
				}
				chars[index] = (char)(chars[index] ^ (78 ^ mask));
				index++;
			}while( index < chars.length );
			decoded[count++] = new String(chars).intern();

			position += segmentLength;
			if( position >= length ){
				break;
			}
			segmentLength = packed.charAt(position);
		}
		strings = decoded;
	}
}
