package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * The super class of property nodes (property wrappers).
 * 
 * @see BaseProperty
 */
@Deprecated
public abstract class PropertyNode extends BaseProperty 
{

	protected PropertyNode() {
		super();
	}

	protected PropertyNode(Settings settings) {
		this.context = settings ;
	}

	@Nullable 
	protected Settings context;

	/**
	 * Copies all values from an other property node to local variables.
	 * 
	 * @param source The node to copy from.
	 **/
	protected void copyFrom( PropertyNode source ) {

		super.onAttached( source );
		context = source.context;
		
	} // end of copyFrom( PropertyNode )

	@Override
	public Stream<Key> streamProperties()
	{
		// the order Property, then Action!
		return Stream.concat( super.streamProperties() , Stream.of( Action2.values() ));
	}

	@Override
	public boolean applyProperty( Key key, Object value, boolean veto ) {

		Action2 action = key.as( Action2.class );
		if ( action == null ) return super.applyProperty( key, value, veto ); 

		Object prev = getProperty( key ) ;
		switch( action ) {
			case PATH_NAME: // Read Only (R)	Name's path to the collection's root.
			case PATH_TYPE: // Read Only (R)	Name's path as types names to the collection's root.
			case PARENT:    // Read Only (R) Parent node.
				return true ;

			case SHOWNAME: // Property
				if ( value instanceof Boolean ) { 
					setState( (boolean) value, veto ) ;
					notifyPropertyChanged( key, prev );
					return true ;
				}
				return false ;

			case LOCALIZE:
			case FOLLOW_LINK:
				return false ;

			case REMOVE: // Operation
				updateState() ;
				notifyPropertyChanged( key, prev );
				return true ;

			default:
		} // end of switch

		Log.LOGGER.error( messages6[13] + getClass().getSimpleName() + messages6[ 9] + key + "" ) ;
		return false ;

	} // end of applyProperty( Key, Object, boolean )

	@Override
	public Object getProperty ( Key key ) {

		Action2 action = key.as( Action2.class );
		if ( action == null ) return super.getProperty( key ); 

		switch ( action ) {
			case PARENT: // Property
				return getParentNode() ;
				
			case PATH_NAME: // Property
				return collectPathNames( Property.NAME );

			case PATH_TYPE: // Property
				return resolveSelfPath() ;

			case SHOWNAME: // Property
				return isNameShown() ;

			case FOLLOW_LINK:
			case LOCALIZE: 
			case REMOVE: // Operation
				return null ;

			default:
		} // end of switch

		Log.LOGGER.error( messages6[13] + getClass().getSimpleName() + messages6[11] + key + "" ) ;
		return null ;

	} // end of getProperty( Key )

	@Override
	public String getPropertyString ( Key key ) {

		Action2 action = key.as( Action2.class );
		if ( action == null ) return super.getPropertyString( key ); 

		switch ( action ) {
			case SHOWNAME: // Property
				return Objects.toString( isNameShown() ) ;

			default:
		} // end of switch

		Log.LOGGER.error( messages6[ 3] + getClass().getSimpleName() + messages6[12] + key + "" ) ;
		return null ;

	} // end of getPropertyString( Key )


	@Override
	public AccessMode getPropertyState ( Key key, Object value ) {

		Action2 action = key.as( Action2.class );
		if ( action == null ) return super.getPropertyState( key, value ); 

		switch ( action ) {
			case FOLLOW_LINK:
			case LOCALIZE: 
			case SHOWNAME: 
				return AccessMode.ENABLED ;

			case PARENT: 
			case PATH_NAME:
			case PATH_TYPE:
			case REMOVE:
				return getAccess() ;

			default:
		} // end of switch

		return getAccess() ;
		
	} // end of getPropertyState( Key, Object )

	/**
	 * Searches this node and its parents for the nearest group node.
	 * 
	 * @return A group node or null.
	 **/
	public PropertyNode findEnabledAncestor() {

		PropertyNode result = this ;
		if ( result.isGroup() ) return result ;

		result = getParentNode() ;
		while ( result != null ) {

			// Test for parent groups only.
			if ( result.isGroup() ) break ;

			// Get the next higher parent.
			result = result.getParentNode() ;
			
		} // end of while

		return result ;

	} // end of findEnabledAncestor()
	
	/**
	 * Walks up the chain of group parents.
	 * 
	 * @return The first node whose parent is no group (or which the archive contains), null if the root is reached.
	 **/
	public PropertyNode findParentGroup() {

		PropertyNode node = this ;
		for ( PropertyNode parent ; (parent = node.getParentNode()) != null ; ) {

			// Stop below a parent that is no group.
			if ( ! parent.isGroup() || Archive.contains( node ) ) {

				return  node ;

			} // end of if

			// The next node to test.
			node = parent ;
			
		} // end of for

		// Root reached.
		return  null ;

	} // end of findParentGroup()
	
	/**
	 * @return The parent node in the collection or null.
	 **/
	public abstract PropertyNode getParentNode();

	/**
	 * Asks this node if it can join the other node as child.
	 * 
	 * @param other Node to check.
	 * @return true if joining the node is allowed, false otherwise.
	 **/
	public abstract boolean canAttachTo( PropertyNode other );
	
	/**
	 * Test this node to be of group type. (Default false)
	 * 
	 * @return true if it is a grouping node.
	 */
	public boolean isGroup() {
		
		return false ;
		
	} // end of isGroup()
	
	/**
	 * Tests for a group node among this node and its parents.
	 * 
	 * @return true if a group node is found, false otherwise.
	 **/
	public boolean hasEnabledAncestor() {
		
		return findEnabledAncestor() != null ;
		
	} // end of hasEnabledAncestor()
	
	/**
	 * @return The tree model that owns this node or null.
	 **/
	public Context2 getTreeModel() {

		return context != null ? context.getContext() : null ;

	} // end of getTreeModel()
	
	/**
	 * @return The camera of the context or null.
	 **/
	public Camera getLookup() {

		return context != null ? context.getCamera() : null ;

	} // end of getLookup()
	
	/**
	 * @return The configuration provider of the context or null.
	 **/
	public ConfigProvider getSettings() {

		return context != null ? context.getConfigProvider() : null ;

	} // end of getSettings()
	
	/**
	 * @return The context settings this node belongs to or null.
	 **/
	public Settings getContext() {

		return context ;

	} // end of getContext()

	/**
	 * @return The node label, depending on the read only state.
	 **/
	public String getLabel(){
				
		return isReadOnly() ? 
				messages6[10] : 
					messages6[ 6] ;
				
	} // end of getLabel()
	
	/**
	 * (R) Determines whether the name is shown in the editor.
	 * 
	 * @return true if the name is shown, false otherwise.
	 **/
	public abstract boolean isNameShown() ;

	/**
	 * Sets the situation to display the editor column name.
	 * 
	 * @param newState the desired show / hide
	 **/
	public abstract void setState( boolean newState, boolean propagate );

	/**
	 * Updates the state of this node.
	 **/
	protected abstract boolean updateState();

	/**
	 * Establishes states and appearance for nodes.
	 * 
	 * @return false if the child is null or rejects this node.
	 **/
	public boolean link( PropertyNode child ) {
		
		if ( child == null ) return false ;
		
		PropertyNode parent = getParentNode() ;
		
		// Parent / child consistency check, only logged
		if ( ! parent.acceptsParent( this ) ) {
			
			Log.LOGGER.error( messages6[ 1] + getTitle() + messages6[ 4] + parent.getTitle() ) ;
			
		} // end of if
		
		if ( ! child.acceptsChild( this ) ) {
			
			Log.LOGGER.error( messages6[ 0] + getTitle() + messages6[ 8] + child.getTitle() ) ;
			parent.acceptsChild( this ) ;
			return false ;
			
		} // end of if
		
		applyLockState( true ) ;
		
		// Notify the tree model.
		Context2 model = getTreeModel() ;
		if ( model != null ) model.setModified( true );
		
		return true ;
		
	} // end of link( PropertyNode )
	
	/**
	 * Tests the compatibility of a parent with the child.
	 * 
	 * @param parent Node to check
	 * @return true if acceptable, false otherwise
	 **/
	protected abstract boolean acceptsChild( PropertyNode parent ) ;
	
	/**
	 * Tests for the compatibility of a child with the parent.
	 * 
	 * @param child Node to check
	 * @return true if acceptable, false otherwise
	 **/
	protected abstract boolean acceptsParent( PropertyNode child ) ;
	
	/**
	 * Collects the names for text display.
	 * 
	 * @param key The identifying key to the property.
	 * @return The list of names for text display (not the keys!), maybe empty.
	 */
	@NotNull 
	public List<String> collectPathNames( Key key ) {

		if ( key == null ) {

			Log.LOGGER.error( messages6[ 5] ) ;
			return new ArrayList<>() ;

		} // end of if
		
		String name = getPropertyString( key ) ;
		
		List<String> help = 
				getParentNode() == null ? 
						new ArrayList<>() : 
							getParentNode().collectPathNames( key ) ;
		
		help.add( name ) ;
		
		return help ;

	} // end of collectPathNames( Key )

	/**
	 * Retrieves the path of the node with the member's type names.
	 * 
	 * @return The path by type names, not by values.
	 **/
	private List<String> resolveSelfPath() {

		Key key = Filter2.getInstance()
				.getKey( messages6[ 7] , this ) ;
		if ( key == null ) { 

			Log.LOGGER.error( messages6[ 2] ) ;
			return new ArrayList<>() ;

		} // end of if

		return collectPathNames( key ) ;

	} // end of resolveSelfPath()

	@Override
	public boolean visit( ActionGroup group ) {

		return visitWith( group, this );
	}

	private static String tag ;
	public static void setTag( final String _value ) {

		PropertyNode.tag = _value ;
	}

	
	public static String getTag() {return PropertyNode.tag ;}

	private static final String messages6[];
	static {

		String[] decoded = new String[ 14 ];
		int count = 0;
		setTag( "" );
		String cipher = "";
		int cipherLength = "".length();
		char partLength = 20;
		int position = -1;

		java.util.Arrays.fill(decoded, "");
		outer: while ( true ) {
if (cipher.length() == 0) { messages6 = decoded; break outer; }

			int key = 29;
			String part = cipher.substring( ++position, position + partLength );
			int mode = -1;

			while ( true ) {

				// XOR each char with the key and a rotating mask.
				char[] chars = part.toCharArray();
				int index = 0;
				do {
					int mask;
					switch ( index % 7 ) {
						case 0:
							mask = 123;
							break;
						case 1:
							mask = 41;
							break;
						case 2:
							mask = 8;
							break;
						case 3:
							mask = 57;
							break;
						case 4:
							mask = 89;
							break;
						case 5:
							mask = 19;
							break;
						default:
							mask = 30;
							break;
					}
					chars[ index ] = (char) ( chars[ index ] ^ ( key ^ mask ) );
					index++;
				} while ( index < chars.length );

				String value = new String( chars ).intern();

				switch ( mode ) {
					case 0:
						decoded[ count++ ] = value;
						if ( ( position += partLength ) < cipherLength ) {
							partLength = cipher.charAt( position );
							break;
						}
						messages6 = decoded;
						break outer;

					default:
						decoded[ count++ ] = value;
						if ( ( position += partLength ) < cipherLength ) {
							partLength = cipher.charAt( position );
							continue outer;
						}
						// switch to the second cipher text
						cipher = "";
						cipherLength = "".length();
						partLength = 18;
						position = -1;
						break;
				} // end of switch

				key = 3;
				part = cipher.substring( ++position, position + partLength );
				mode = 0;

			} // end of while

		} // end of while

	} // end of static initializer
} // end of class unnamed.PropertyNode
