package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import app.math.Matrix4Store;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses a scene XML file into a {@link Node3} tree and can apply that tree to a {@link Document2}.
 */
public class SceneXmlLoader
{
	/**
	 * Owning project context.
	 */
	private AppContext3 project;

	/**
	 * Callback handed to every parsed feature.
	 */
	private StringListStore callback;

	private static int[] state;
	private static final String[] strings;

	static {
		String[] decoded = new String[52];
		int count = 0;

		SceneXmlLoader.setState(new int[4]);

		// encoded table in two parts, each a run of length-prefixed chunks
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0007';
		int index = -1;
		int salt = 56;
		boolean secondPart = false;

		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true)
		{
			index++;
			char[] chars = data.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do
			{
				int key;
				switch (pos % 7)
				{
					case 0:
						key = 120;
						break;
					case 1:
						key = 42;
						break;
					case 2:
						key = 65;
						break;
					case 3:
						key = 84;
						break;
					case 4:
						key = 81;
						break;
					case 5:
						key = 113;
						break;
					default:
						key = 37;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (salt ^ key));
				pos++;
			}
			while (pos < chars.length);

			decoded[count++] = new String(chars).intern();

			if ((index += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(index);
				continue;
			}
			if (secondPart)
				break;

			data = "";
			dataLength = "".length();
			chunkLength = '\u0007';
			index = -1;
			salt = 38;
			secondPart = true;
		}
		strings = decoded;
	}
	
	public SceneXmlLoader(AppContext3 project, StringListStore callback)
	{
		int[] state = SceneXmlLoader.getState();
		
		this.callback = null;
		
		this.project = project;
		this.setCallback(callback);
		
		if(state == null)
		{
			//increment state
			int count = Counter.getCount();
			Counter.setCount(++count);
		}
	}

	/**
	 * Set the callback handed to parsed features.
	 *
	 * @param callback callback instance
	 */
	public void setCallback(StringListStore callback)
	{
		this.callback = callback;
	}

	/**
	 * Check whether a node is a root or its sub-tree contains entries.
	 *
	 * @param node node tree
	 * @return true if the branch has content
	 */
	private static boolean hasContent(Node3 node)
	{
		int[] state = SceneXmlLoader.getState();

		if (node == null) return false;
		if (node.getParent() == null)
			return true;

		List<Feature> nodeEntries = node.getEntries();
		if (nodeEntries != null && nodeEntries.size() > 0)
			return true; 
				
		if (node.getChildren() != null && node.getChildren().size() != 0)
		{
			Iterator<Node3> iterator = node.getChildren().iterator();
			// without a state the first element is taken unchecked
			for (boolean skipCheck = (state == null); skipCheck || iterator.hasNext(); skipCheck = false)
			{
				if (hasContent(iterator.next()))
					return true;
			}
		}

		return false;
	}

	/**
	 * Collect nodes without content, each with its parent, recursively.
	 *
	 * @param node current loaded node
	 * @param configStoreList destination list
	 */
	private void collectEntries(Node3 node, List<ConfigStore> configStoreList)
	{
		int[] state = SceneXmlLoader.getState();

		if (node == null) return;
		if (!hasContent(node))
		{
			ConfigStore configStore = new ConfigStore();
			configStore.set(strings[39], node.getParent());
			configStore.set(strings[16], node);
			configStoreList.add(configStore);
		}

		if (node.getChildren() != null)
		{
			Iterator<Node3> iterator = node.getChildren().iterator();
			for (boolean skipCheck = (state == null); skipCheck || iterator.hasNext(); skipCheck = false)
			{
				collectEntries(iterator.next(), configStoreList);
			}
		}
	}

	/**
	 * Load a scene XML file into the given document.
	 *
	 * @param path file path
	 * @param scene target document
	 * @param type object type hint
	 * @return true on successful load
	 */
	public boolean loadScene(String path, Document2 scene, String type)
	{
		int[] state = SceneXmlLoader.getState();
	
		Node3 dom = parseDocument(path, type);
		
		if (dom == null) return false;
	
		List<ConfigStore> configStoreList = new ArrayList<>();
			
		//collect nodes without content
		collectEntries(dom, configStoreList);

		//remove them from their parents
		Iterator<ConfigStore> entryIterator = configStoreList.iterator();
		for (boolean skipCheck = (state == null); skipCheck || entryIterator.hasNext(); skipCheck = false)
		{
			ConfigStore ts = entryIterator.next();
			Node3 parent = (Node3)ts.get(strings[37]);
			Node3 entry = (Node3)ts.get(strings[8]);
			
			if (parent != null && entry != null)
				parent.removeChildNode(entry);
		}

		if (dom.getChildren() != null)
		{
			Map<String, Node4> nodeMap = new HashMap<>();
			Iterator<Node3> childIterator = dom.getChildren().iterator();
			for (boolean skipCheck = (state == null); skipCheck || childIterator.hasNext(); skipCheck = false)
			{
				applyNode(childIterator.next(), scene, nodeMap);
			}
			
			//existing nodes replaced by new nodes with the same key
			List<Node4> removeNode = new ArrayList<>();
			
			scene.forEach(node ->
			{
				Node4 object = nodeMap.get(node.getKey());
				
				if (object != null && node != object)
				{	
					removeNode.add(node);
				}
			});
			
			if (!CollectionUtils.isEmpty((Collection) removeNode))
			{
				ConfigStore props = new ConfigStore();

				props.set(strings[14], removeNode);
				props.set(strings[18], Boolean.valueOf(true));
				
				project.submit(props);				
			}
		}
	
		Settings3.markCacheDirty();
		scene.getEvents().fire(ChangeKind.STRUCTURE_MODIFIED, scene, false, null);
		return true;
	}

	/**
	 * Insert a parsed node and descendants into the scene.
	 *
	 * @param node parsed node tree
	 * @param scene insertion context
	 * @param nodeMap a map of node key to new nodes.
	 */
	public void applyNode(Node3 node, Document2 scene, Map<String, Node4> nodeMap)
	{
		int[] state = SceneXmlLoader.getState();

		if (node == null) return;
		
		Settings settings = Session2.lookup(scene, Settings.class);

		Date date = new Date();
		String id = (String) node.getAttributes().get(strings[24]);
		
		List<Feature> nodeEntries = node.getEntries();
		
		Document2 n = scene.find(id, null);
		
		if (n == null || n.getRootNode() == null)
		{
			Archive archive = new Archive(this.project);
			archive.setTitle(id, false);	
			archive.setCreated(date);
			archive.setTimestamp(date, false);
				
			n = settings.getStore().add(archive, scene, true);
		}
	
		if(nodeEntries != null)
		{			
			int i = 0;
			for (boolean skipCheck = (state == null); skipCheck || i < nodeEntries.size(); skipCheck = false)
			{
				Feature nodeEntry = nodeEntries.get(i);
				
				Node4 newNode = nodeEntry.materialize(true, this.project, settings, false, false);
				if (newNode != null)
				{
					newNode.setCreated(date);
					newNode.setModified(date);
					settings.getStore().add(newNode, n, new Option2(false, false, false), true, -1, null);	
					
					nodeMap.put(newNode.getKey(), newNode);
				}
				i++;
			}
		}

		if (node.getChildren() != null)
		{
			Iterator<Node3> iterator = node.getChildren().iterator();
			for (boolean skipCheck = (state == null); skipCheck || iterator.hasNext(); skipCheck = false)
			{
				applyNode(iterator.next(), n, nodeMap);
			}
		}
	}

	/**
	 * Parse XML document into a node tree.
	 *
	 * @param path source path
	 * @param type object type hint, or null for all types
	 * @return root node, or null if the file could not be parsed
	 */
	public Node3 parseDocument(String path, String type)
	{
		int[] state = SceneXmlLoader.getState();
		Node3 node = null;

		try
		{
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// external entities and DTDs are never loaded
			try
			{
				builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			catch (ParserConfigurationException ex)
			{
				// parser without these features
			}
			Document document = null;
			File file = new File(path);
			try
			{
				document = builderFactory.newDocumentBuilder().parse(file);
			}
			catch (Exception ex)
			{
				Log.LOGGER.error(strings[23] + path);
			}

			if (document == null) return null;
			
			document.getDocumentElement().normalize();
			Element rootElement = document.getDocumentElement();

			ConfigStore configStore = new ConfigStore();

			NodeList materialList = rootElement.getElementsByTagName(strings[20]);
						
			if (materialList != null && materialList.getLength() > 0)
			{				
				int i0 = 0;
				for (boolean skipCheck = (state == null); skipCheck || i0 < materialList.getLength(); skipCheck = false)
				{
					Element materialEntry = (Element)materialList.item(i0);
					String name = XmlUtil.getAttributeValue(materialEntry, strings[42]);
					
					String fsrc = XmlUtil.getAttributeValue(materialEntry, strings[4]);
					String profile = XmlUtil.getAttributeValue(materialEntry, strings[26]);

					Node3 materialEntryNode = new Node3();
					ConfigStore props = new ConfigStore();			
					
					materialEntryNode.setName(name);
					
					props.set((Object) strings[36], (Object) fsrc);
					props.set((Object) strings[1], (Object) profile);
					
					materialEntryNode.setAttributes( props );							
					configStore.set(name, materialEntryNode);
					i0++;
				}				
			}

			ConfigStore configStore2 = new ConfigStore();

			if (type == null)
			{
				node = new Node3();
				node.setName(strings[7]);
				configStore2.set((Object) strings[24], (Object) strings[40]);
				node.setAttributes(configStore2);
			}
			else if (type.equals(strings[2]))
			{
				node = new Node3();
				node.setName(strings[43]);
				
				configStore2.set((Object) strings[24], (Object) strings[29]);
				node.setAttributes(configStore2);				
			}
			else if (type.equals(strings[5]))
			{
				node = new Node3();
				node.setName(strings[32]);
				
				configStore2.set((Object) strings[24], (Object) strings[31]);
				node.setAttributes(configStore2);				
			}
			else if (type.equals(strings[49]))
			{
				node = new Node3();
				node.setName(strings[3]);
				
				configStore2.set((Object) strings[24], (Object) strings[34]);
				node.setAttributes(configStore2);				
			}
			else if (type.equals(strings[46]))
			{
				node = new Node3();
				node.setName(strings[0]);
				
				configStore2.set((Object) strings[24], (Object) strings[38]);
				node.setAttributes(configStore2);				
			}
			else if (type.equals(strings[13]))
			{
				node = new Node3();
				node.setName(strings[47]);
				
				ConfigStore props2 = new ConfigStore();
				props2.set((Object) strings[24], (Object) strings[15]);
				node.setAttributes(props2);				
			}
			else
			{
				node = new Node3();
				node.setName(strings[40]);
				
				configStore2.set((Object) strings[24], (Object) strings[40]);
				node.setAttributes(configStore2);
			}

			//attach material nodes to their parents, or to the root
			int i0 = 0;
			for (boolean skipCheck = (state == null); skipCheck || i0 < configStore.size(); skipCheck = false)
			{
				String s = (String)configStore.keyAt(i0);
				Node3 node2 = (Node3)configStore.get(s);
				Node3 nodeParent0 = (Node3)configStore.get((String)node2.getAttributes().get(strings[30]));

				if (nodeParent0 == null)
				{
					node.addChild(node2);
					// without a state the missing parent is dereferenced as well
					if (state == null)
						nodeParent0.addChild(node2);
				}
				else
				{
					nodeParent0.addChild(node2);
				}
				i0++;
			}

			NodeList nodeList = rootElement.getElementsByTagName(strings[6]);
						
			if (nodeList != null && nodeList.getLength() > 0)
			{
				int i1 = 0;
				for (boolean skipCheck = (state == null); skipCheck || i1 < nodeList.getLength(); skipCheck = false)
				{
					Element	geom		= (Element)nodeList.item(i1);
					String name 		= XmlUtil.getAttributeValue(geom, strings[35]);		
					String 	label 		= XmlUtil.getAttributeValue(geom, strings[48]);
					String	parent	 	= XmlUtil.getAttributeValue(geom, strings[12]);		

					double p0 = 0, p1 = 0, p2 = 0, p3 = 0;
					Matrix4Store m = new Matrix4Store();
					
					String[] pos = XmlUtil.getTagText(geom, strings[44]).trim().split(" ");
					m.m00 = Double.parseDouble(pos[0].trim());
					m.m10 = Double.parseDouble(pos[1].trim());
					m.m20 = Double.parseDouble(pos[2].trim());
					
					pos = XmlUtil.getTagText(geom, strings[51]).trim().split(" ");
					m.m01 = Double.parseDouble(pos[0].trim());
					m.m11 = Double.parseDouble(pos[1].trim());
					m.m21 = Double.parseDouble(pos[2].trim());
					
					pos = XmlUtil.getTagText(geom, strings[41]).trim().split(" ");
					m.m02 = Double.parseDouble(pos[0].trim());
					m.m12 = Double.parseDouble(pos[1].trim());
					m.m22 = Double.parseDouble(pos[2].trim());
					
					pos = XmlUtil.getTagText(geom, strings[21]).trim().split(" ");
					
					m.m03 = Double.parseDouble(pos[0].trim());
					m.m13 = Double.parseDouble(pos[1].trim());
					m.m23 = Double.parseDouble(pos[2].trim());
					m.m33 = 1.0;
				
					String p0_ = XmlUtil.getTagText(geom, strings[11]);
					if( p0_ != null )	 p0 = Double.parseDouble(p0_);
					
					String p1_ = XmlUtil.getTagText(geom, strings[27]);
					if( p1_ != null )	  p1 = Double.parseDouble(p1_);
						
					String p2_ = XmlUtil.getTagText(geom, strings[22]);
					if( p2_ != null )	  p2 = Double.parseDouble(p2_);
						
					String p3_ = XmlUtil.getTagText(geom, strings[50]);
					if( p3_ != null )	  p3 = Double.parseDouble(p3_);

					ObjectProperties opData = new ObjectProperties();
					
					//process properties elements.
					opData.load(geom);

					Feature nodeEntry = null;
		
					if (name.equals(strings[10]))
					{
						if (type == null || type.equals(strings[10]))
						{
							BoxFeature nodeEntry2 = new BoxFeature();
							
							nodeEntry2.value1 = p0;
							nodeEntry2.value2 = p1;
							nodeEntry2.value3 = p2;
							nodeEntry2.value4 = p3;
							
							nodeEntry = nodeEntry2;
						}
					}
					else if (name.equals(strings[33]) || name.equals(strings[28]) || name.equals(strings[19]))
					{
						if (type == null || type.equals(name))
						{
							SphereFeature nodeEntry2 = new SphereFeature();
							
							nodeEntry2.value1 = p0;
							nodeEntry2.value2 = p1;
							nodeEntry2.value3 = p2;
							nodeEntry2.value4 = p3;

							nodeEntry = nodeEntry2;
						}
					}
					else if (name.equals(strings[45]) || name.equals(strings[9]))
					{
						if (type == null || type.equals(strings[45]))
						{
							MeshFeature nodeEntry2 = new MeshFeature();
							
							nodeEntry2.value1 = p0;
							nodeEntry2.value2 = p1;
							nodeEntry2.value3 = p2;
							nodeEntry2.value4 = p3;
							nodeEntry2.tag = name;
							
							nodeEntry = nodeEntry2;
						}
					}
					
					if (nodeEntry != null)
					{
						nodeEntry.setLabel( label.replace(" ", "") );
						nodeEntry.setTransform( m );
						nodeEntry.properties.merge(opData);
						nodeEntry.properties.put(strings[17], (Object) name);		
						
						nodeEntry.callback = this.callback;
						
						attachChild(nodeEntry, parent, configStore, node );
					}
					i1++;
				}			
			}
		}
		catch (Exception ex)
		{
			Log.LOGGER.error(strings[25] + ex.getMessage());
		}

		if (Counter.getMode() != 0)
		{
			SceneXmlLoader.setState(new int[3]);
		}

		return node;
	}

	/**
	 * Attach a feature to the node registered under the parent key.
	 *
	 * @param nodeEntry feature to attach
	 * @param parent key of the parent node
	 * @param configStore parsed nodes by key
	 * @param rootNode root node. This is a fallback in case the configStore parent doesn't exist.
	 */
	private void attachChild(Feature nodeEntry, String parent, ConfigStore configStore, Node3 rootNode)
	{
		Node3 obj = (Node3)configStore.get(parent);

		if (obj == null) obj = rootNode;

		List<Feature> objs = obj.getEntries();
		if (objs == null)
		{
			objs = new ArrayList<>();
			obj.setEntries(objs);
		}

		objs.add(nodeEntry);
	}
	
	public static void setState(int[] newState) {
		SceneXmlLoader.state = newState;
	}

	public static int[] getState() {
		return SceneXmlLoader.state;
	}
}
