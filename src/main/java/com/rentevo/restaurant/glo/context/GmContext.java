/*
 * Parses a gm_context XML string with a SAX parser that uses this object as its own content
 * handler, and fills fields with the root timestamps, restaurant id, settings flags, hall
 * dimensions and per-category maps of grouped hall elements, stores and missions. Group tags and
 * item tags share state: a group tag sets the current group and resets an item counter, and each
 * following item tag attaches to that group, so items must come after their group. Getters hand
 * out the live maps, and toString serializes the current state back into the same tag layout.
 */
package com.rentevo.restaurant.glo.context;

import com.rentevo.restaurant.glo.restaurant.Hall;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the gm_context XML (restaurant, settings and hall contents) and writes it back out through toString().
 */
public class GmContext extends DefaultHandler {
	private static final String		TAG = "GmContext";
	/**
	 * Copied from the root tag's attributes; each stays null when its attribute is absent.
	 */
	private String					version;
	private String					timestamp;
	private String					attendTimestamp;
	private String					visitTimestamp;
	/**
	 * Null until a restaurant tag is parsed; toStringOfRestaurant dereferences it, so toString
	 * needs that tag to have been present.
	 */
	private RestaurantElement		restaurantElement;
	/**
	 * Null until a settings tag is parsed; the boolean getters and toStringOfSettings dereference
	 * it.
	 */
	private SettingsElement			settingsElement;
	private int						columns;
	private int						rows;
	/**
	 * True from a start tag until the first character chunk or the matching end tag, so
	 * characters() records only text that directly follows a start tag.
	 */
	private Boolean					currentElementGroupValid	= false;
	private String					currentValue				= null;
	/**
	 * The group most recently opened by a *_group tag; item handlers attach new elements to it and
	 * copy its name.
	 */
	private HallElementGroup		currentHallElementGroup		= null;
	/**
	 * The element built by the latest item tag, typed as the common base so each item handler can
	 * set name, index, column and row before casting.
	 */
	private HallElement				currentHallElement			= null;
	/**
	 * Position of the next item inside the current group, reset to 0 by each group tag; it is the
	 * map key for interior and tip items.
	 */
	private int						currentHallElementIndex;
	/**
	 * Each map starts empty so toString still prints empty wrapper tags for a section that never
	 * appeared; the matching container tag replaces the map with a fresh one.
	 */
	private HashMap<String, InteriorElementGroup>	floorGroupMap		= new HashMap<String, InteriorElementGroup>();
	private HashMap<String, InteriorElementGroup>	wallGroupMap		= new HashMap<String, InteriorElementGroup>();
	private HashMap<String, InteriorElementGroup>	doorGroupMap		= new HashMap<String, InteriorElementGroup>();
	private HashMap<String, InteriorElementGroup>	counterGroupMap		= new HashMap<String, InteriorElementGroup>();
	private HashMap<String, InteriorElementGroup>	kitchenGroupMap		= new HashMap<String, InteriorElementGroup>();
	private HashMap<String, InteriorElementGroup>	foodServerGroupMap	= new HashMap<String, InteriorElementGroup>();
	private HashMap<String, InteriorElementGroup>	tableGroupMap		= new HashMap<String, InteriorElementGroup>();
	private HashMap<String, InteriorElementGroup>	chairGroupMap		= new HashMap<String, InteriorElementGroup>();
	private HashMap<String, InteriorElementGroup>	decoGroupMap		= new HashMap<String, InteriorElementGroup>();
	private HashMap<String, InteriorElementGroup>	muralDecoGroupMap	= new HashMap<String, InteriorElementGroup>();
	/**
	 * Keyed by group name; each group's own map is keyed by Hall.makeKey over kind 2, position and
	 * name, not by item index.
	 */
	private HashMap<String, FoodElementGroup>		foodGroupMap		= new HashMap<String, FoodElementGroup>();
	private HashMap<String, TipElementGroup>		tipGroupMap			= new HashMap<String, TipElementGroup>();
	/**
	 * Flat map without groups, keyed by Hall.makeKey over the store's type and name.
	 */
	private HashMap<String, StoreElement>	storeElementMap		= new HashMap<String, StoreElement>();
	/**
	 * Keyed by mission name as a string.
	 */
	private HashMap<String, MissionElement>	missionElementMap	= new HashMap<String, MissionElement>();
	/**
	 * Decides whether coin, cash and experience are read from the restaurant tag.
	 */
	private boolean					isPreviousServer				= false;

	/**
	 * All parsing happens here; any exception, such as a NumberFormatException from a missing
	 * numeric attribute, ends parsing silently and leaves only the fields filled before that
	 * point.
	 */
	public GmContext(String context, boolean isPreviousServer) {
		this.isPreviousServer = isPreviousServer;
		
		try {
			// Parser 생성
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness makes SAX fill localName, which startElement dispatches on;
			// without it localName can be empty and no branch would match.
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities; ignored where the parser does not support these features
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
			}
			// Handler 생성
			context.toCharArray();
			// Registers this object so that startElement, endElement and characters write straight
			// into its fields.
			xr.setContentHandler(this);
			// Data XML파일 파싱
			xr.parse(new InputSource(new StringReader(context)));
		}
		catch (Exception e) {
		}
	}

	public String getVersion() {
		return version;
	}
	
	/**
	 * Returns the parsed value; toString does not write it back but writes the current time
	 * instead.
	 */
	public String getTimestamp() {
		return timestamp;
	}
	
	public String getAttendTimestamp() {
		return attendTimestamp;
	}
	
	/**
	 * toString writes the value verbatim, so a null here comes out as the text "null".
	 */
	public void setAttendTimestamp(String attendTimestamp) {
		this.attendTimestamp = attendTimestamp;
	}
	
	public String getVisitTimestamp() {
		return visitTimestamp;
	}
	
	public void setVisitTimestamp(String visitTimestamp) {
		this.visitTimestamp = visitTimestamp;
	}
	
	/**
	 * Needs a parsed settings tag; with settingsElement still null this throws a
	 * NullPointerException.
	 */
	public boolean getFoodCompletion() {
		return settingsElement.food_completion;
	}
	
	public boolean getBackgroundMusic() {
		return settingsElement.background_music;
	}
	
	public boolean getSoundEffect() {
		return settingsElement.sound_effect;
	}
	
	public boolean getGiftNotification() {
		return settingsElement.gift_notification;
	}
	
	public boolean getMsgNotification() {
		return settingsElement.message_notification;
	}
	
	public RestaurantElement getRestaurantElement() {
		return restaurantElement;
	}
	
	public SettingsElement getSettingsElement() {
		return settingsElement;
	}

	public int getColumns() {
		return columns;
	}
	
	/**
	 * Only changes the dimension written by toString; element positions are not checked or
	 * adjusted.
	 */
	public void setColumns(int columns) {
		this.columns = columns;
	}
	
	public int getRows() {
		return rows;
	}
	
	public void setRows(int rows) {
		this.rows = rows;
	}
	
	/**
	 * Returns the live map, so changes made through it appear in the next toString output.
	 */
	public HashMap<String, InteriorElementGroup> getFloorGroupMap() {
		return floorGroupMap;
	} 
	
	public HashMap<String, InteriorElementGroup> getWallGroupMap() {
		return wallGroupMap;
	} 
	
	public HashMap<String, InteriorElementGroup> getDoorGroupMap() {
		return doorGroupMap;
	} 
	
	public HashMap<String, InteriorElementGroup> getCounterGroupMap() {
		return counterGroupMap;
	} 
	
	public HashMap<String, InteriorElementGroup> getKitchenGroupMap() {
		return kitchenGroupMap;
	} 
	
	public HashMap<String, InteriorElementGroup> getFoodServerGroupMap() {
		return foodServerGroupMap;
	} 
	
	public HashMap<String, InteriorElementGroup> getTableGroupMap() {
		return tableGroupMap;
	} 
	
	public HashMap<String, InteriorElementGroup> getChairGroupMap() {
		return chairGroupMap;
	} 
	
	public HashMap<String, InteriorElementGroup> getDecoGroupMap() {
		return decoGroupMap;
	}  
	
	public HashMap<String, InteriorElementGroup> getMuralDecoGroupMap() {
		return muralDecoGroupMap;
	} 
	
	public HashMap<String, FoodElementGroup> getFoodGroupMap() {
		return foodGroupMap;
	}
	
	public HashMap<String, TipElementGroup> getTipGroupMap() {
		return tipGroupMap;
	} 
	
	public HashMap<String, StoreElement> getStoreMap() {
		return storeElementMap;
	}
	
	public HashMap<String, MissionElement> getMissionMap() {
		return missionElementMap;
	}

	/*
	 * (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Arms the flag so that characters() captures only the text right after this tag, and
		// clears any text left from an earlier element.
		currentElementGroupValid = true;
		currentValue = null;

		// Dispatch uses the local name only, so a namespace prefix on a tag does not change which
		// branch runs.
		if (localName.equals("gm_context")) {
			String value = null;
			value = attributes.getValue("version");
			version = value;
			value = attributes.getValue("timestamp");
			timestamp = value;
			value = attributes.getValue("attend_timestamp");
			attendTimestamp = value;
			value = attributes.getValue("visit_timestamp");
			visitTimestamp = value;
		}
		else if (localName.equals("restaurant")) {
			restaurantElement = new RestaurantElement();
			String value = null;
			value = attributes.getValue("id");
			// Integer.parseInt(null) throws NumberFormatException when id is missing, which ends
			// the whole parse through the constructor's catch.
			restaurantElement.id = Integer.parseInt(value);
			// Coin, cash and experience are read only for the previous-server format; otherwise
			// they keep the defaults of a new RestaurantElement.
			if (isPreviousServer) {
				value = attributes.getValue("coin");
				restaurantElement.coin = Integer.parseInt(value);
				value = attributes.getValue("cash");
				restaurantElement.cash = Integer.parseInt(value);
				value = attributes.getValue("experience");
				restaurantElement.experience = Integer.parseInt(value);
			}
		}
		else if (localName.equals("settings")) {
			settingsElement = new SettingsElement();
			String value = null;
			value = attributes.getValue("background_music");
			// Any nonzero number counts as on: "2" gives true and is written back as "1"; a
			// missing attribute throws and stops parsing.
			settingsElement.background_music = (Integer.parseInt(value) == 0) ? false : true;
			value = attributes.getValue("food_completion");
			settingsElement.food_completion = (Integer.parseInt(value) == 0) ? false : true;
			value = attributes.getValue("sound_effect");
			settingsElement.sound_effect = (Integer.parseInt(value) == 0) ? false : true;
			value = attributes.getValue("gift_notification");
			settingsElement.gift_notification = (Integer.parseInt(value) == 0) ? false : true;
			value = attributes.getValue("message_notification");
			settingsElement.message_notification = (Integer.parseInt(value) == 0) ? false : true;
		}
		else if (localName.equals("hall")) {
            // the hall element itself carries no attributes to read
        }
		else if (localName.equals("dimension")) {
			String value = null;
			value = attributes.getValue("columns");
			// The grid size is stored on its own; no parsed element position is checked against
			// it.
			columns = Integer.parseInt(value);
			value = attributes.getValue("rows");
			rows = Integer.parseInt(value);
		}
		else if (localName.equals("floors")) {
			// A second floors section would replace the map and drop the groups collected from the
			// first.
			floorGroupMap = new HashMap<String, InteriorElementGroup>();
		}
		else if (localName.equals("floor_group")) {
			// Interior groups all get kind 1 and a per-category type: wall 1, floor 2, door 3,
			// table 4, chair 5, counter 6, kitchen 7, deco 8, mural_deco 9, food_server 10.
			getGroupValuesOfInterior(attributes, 1, 2, floorGroupMap);
		}
		else if (localName.equals("floor")) {
			// Attaches to whichever group started last, so an item tag must follow its own group
			// tag; before any group the current group is null.
			getItemValuesOfInterior(attributes);
		}
		else if (localName.equals("walls")) {
			wallGroupMap = new HashMap<String, InteriorElementGroup>();
		}
		else if (localName.equals("wall_group")) {
			getGroupValuesOfInterior(attributes, 1, 1, wallGroupMap);
		}
		else if (localName.equals("wall")) {
			getItemValuesOfInterior(attributes);
		}
		else if (localName.equals("doors")) {
			doorGroupMap = new HashMap<String, InteriorElementGroup>();
		}
		else if (localName.equals("door_group")) {
			getGroupValuesOfInterior(attributes, 1, 3, doorGroupMap);
		}
		else if (localName.equals("door")) {
			getItemValuesOfInterior(attributes);
		}
		else if (localName.equals("counters")) {
			counterGroupMap = new HashMap<String, InteriorElementGroup>();
		}
		else if (localName.equals("counter_group")) {
			getGroupValuesOfInterior(attributes, 1, 6, counterGroupMap);
		}
		else if (localName.equals("counter")) {
			getItemValuesOfInterior(attributes);
		}
		else if (localName.equals("kitchens")) {
			kitchenGroupMap = new HashMap<String, InteriorElementGroup>();
		}
		else if (localName.equals("kitchen_group")) {
			getGroupValuesOfInterior(attributes, 1, 7, kitchenGroupMap);
		}
		else if (localName.equals("kitchen")) {
			getItemValuesOfInterior(attributes);
		}
		else if (localName.equals("food_servers")) {
			foodServerGroupMap = new HashMap<String, InteriorElementGroup>();
		}
		else if (localName.equals("food_server_group")) {
			getGroupValuesOfInterior(attributes, 1, 10, foodServerGroupMap);
		}
		else if (localName.equals("food_server")) {
			getItemValuesOfInterior(attributes);
		}
		else if (localName.equals("tables")) {
			tableGroupMap = new HashMap<String, InteriorElementGroup>();
		}
		else if (localName.equals("table_group")) {
			getGroupValuesOfInterior(attributes, 1, 4, tableGroupMap);
		}
		else if (localName.equals("table")) {
			getItemValuesOfInterior(attributes);
		}
		else if (localName.equals("chairs")) {
			chairGroupMap = new HashMap<String, InteriorElementGroup>();
		}
		else if (localName.equals("chair_group")) {
			getGroupValuesOfInterior(attributes, 1, 5, chairGroupMap);
		}
		else if (localName.equals("chair")) {
			getItemValuesOfInterior(attributes);
		}
		else if (localName.equals("decos")) {
			decoGroupMap = new HashMap<String, InteriorElementGroup>();
		}
		else if (localName.equals("deco_group")) {
			getGroupValuesOfInterior(attributes, 1, 8, decoGroupMap);
		}
		else if (localName.equals("deco")) {
			getItemValuesOfInterior(attributes);
		}
		else if (localName.equals("mural_decos")) {
			muralDecoGroupMap = new HashMap<String, InteriorElementGroup>();
		}
		else if (localName.equals("mural_deco_group")) {
			getGroupValuesOfInterior(attributes, 1, 9, muralDecoGroupMap);
		}
		else if (localName.equals("mural_deco")) {
			getItemValuesOfInterior(attributes);
		}
		else if (localName.equals("foods")) {
			foodGroupMap = new HashMap<String, FoodElementGroup>();
		}
		else if (localName.equals("food_group")) {
			// Food groups get kind 2, and their items are keyed by position and name instead of by
			// index.
			getGroupValuesOfFood(attributes, 2, foodGroupMap);
		}
		else if (localName.equals("food")) {
			getItemValuesOfFood(attributes);
		}
		else if (localName.equals("tips")) {
			tipGroupMap = new HashMap<String, TipElementGroup>();
		}
		else if (localName.equals("tip_group")) {
			// Tip groups get kind 3 and their items are keyed by index like interior items.
			getGroupValuesOfTip(attributes, 3, tipGroupMap);
		}
		else if (localName.equals("tip")) {
			getItemValuesOfTip(attributes);
		}
		else if (localName.equals("stores")) {
			storeElementMap = new HashMap<String, StoreElement>();
		}
		else if (localName.equals("store")) {
			// Stores have no group level; each store tag goes straight into storeElementMap.
			getItemValuesOfStore(attributes);
		}
		else if (localName.equals("missions")) {
			missionElementMap = new HashMap<String, MissionElement>();
		}
		else if (localName.equals("mission")) {
			// Missions have no group level; each mission tag goes straight into missionElementMap
			// by name.
			getItemValuesOfMission(attributes);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Clearing the flag keeps whitespace between a closing tag and the next tag from being
		// recorded.
		currentElementGroupValid = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (currentElementGroupValid) {
			// Only the first chunk after a start tag is kept; a text node that SAX delivers in
			// several chunks keeps just its first piece.
			currentValue = new String(ch, start, length);
			currentElementGroupValid = false;
		}

	}
	
	/**
	 * Each attribute is applied only when present, so absent ones leave the group's defaults in
	 * place.
	 */
	private void getAttributeValuesOfInterior(Attributes attributes, InteriorElementGroup hallElementGroup) {
        String value = null;
    	value = attributes.getValue("name"); 
        if (value != null) {
            hallElementGroup.name = value;
        }
        value = attributes.getValue("fill");
        if (value != null) {
            // Boolean.parseBoolean gives true only for "true" in any letter case; "1" or "yes"
            // give false.
            hallElementGroup.fill = Boolean.parseBoolean(value);
        }
    }
    
    private void getAttributeValuesOfFood(Attributes attributes, FoodElementGroup hallElementGroup) {
        String value = null;
    	value = attributes.getValue("name"); 
        if (value != null) {
            hallElementGroup.name = value;
        }
    }
    
    private void getAttributeValuesOfTip(Attributes attributes, TipElementGroup hallElementGroup) {
        String value = null;
    	value = attributes.getValue("name"); 
        if (value != null) {
            hallElementGroup.name = value;
        }
    }
    
    /**
     * Maps x to column, y to row and d to direction; a non-numeric value throws
     * NumberFormatException and ends parsing.
     */
    private void getAttributeValuesOfInterior(Attributes attributes, InteriorElement hallElement) {
        String value = null;
    	value = attributes.getValue("name"); 
        if (value != null) {
            hallElement.name = value;
        }
        // The item's own name, when given, replaces the group name copied in
        // getItemValuesOfInterior.
        value = attributes.getValue("x");
        if (value != null) {
            hallElement.column = Integer.parseInt(value);
        }
        value = attributes.getValue("y");
        if (value != null) {
            hallElement.row = Integer.parseInt(value);
        }
        value = attributes.getValue("d");
        if (value != null) {
            hallElement.direction = Integer.parseInt(value);
        }
    }
    
    private void getAttributeValuesOfFood(Attributes attributes, FoodElement hallElement) {
        String value = null;
        value = attributes.getValue("name");
        if (value != null) {
            hallElement.name = value;
        }
        value = attributes.getValue("x");
        if (value != null) {
            hallElement.column = Integer.parseInt(value);
        }
        value = attributes.getValue("y");
        if (value != null) {
            hallElement.row = Integer.parseInt(value);
        }
        value = attributes.getValue("s");
        if (value != null) {
            hallElement.food_state = Integer.parseInt(value);
        }
        value = attributes.getValue("q");
        if (value != null) {
            hallElement.residual_quantity = Integer.parseInt(value);
        }
        // Cook start time is kept as the raw attribute string with no parsing.
        value = attributes.getValue("t");
        if (value != null) {
            hallElement.start_cook_time = value;
        }
    }
    
    private void getAttributeValuesOfTip(Attributes attributes, TipElement hallElement) {
        String value = null;
        value = attributes.getValue("name");
        if (value != null) {
            hallElement.name = value;
        }
        value = attributes.getValue("x");
        if (value != null) {
            hallElement.column = Integer.parseInt(value);
        }
        value = attributes.getValue("y");
        if (value != null) {
            hallElement.row = Integer.parseInt(value);
        }
    }
    
    /**
     * The store's count comes from the short attribute c; name and type are read again here after
     * getItemValuesOfStore already set them for the key.
     */
    private void getAttributeValuesOfStore(Attributes attributes, StoreElement hallElement) {
        String value = null;
        value = attributes.getValue("name");
        if (value != null) {
            hallElement.name = value;
        }
        value = attributes.getValue("type");
        if (value != null) {
            hallElement.type = Integer.parseInt(value);
        }
        value = attributes.getValue("c");
        if (value != null) {
            hallElement.count = Integer.parseInt(value);
        }
    }
    
    private void getAttributeValuesOfMission(Attributes attributes, MissionElement hallElement) {
        String value = null;
        value = attributes.getValue("name"); 
        if (value != null) {
            hallElement.name = value;
        }
        value = attributes.getValue("count"); 
        if (value != null) {
            hallElement.count = Integer.parseInt(value);
        }
        // complete is kept as an int, not a boolean.
        value = attributes.getValue("complete"); 
        if (value != null) {
            hallElement.complete = Integer.parseInt(value);
        }
    }
    
    /**
     * Builds a group, reads its attributes, resets the item counter and registers the group under
     * its name; a later group with the same name replaces the earlier one in the map.
     */
    private void getGroupValuesOfInterior(Attributes attributes, int kind, int type, HashMap<String, InteriorElementGroup> groupMap) {
        
        currentHallElementGroup = new InteriorElementGroup();
        currentHallElementGroup.kind = kind;
        currentHallElementGroup.type = type;
        getAttributeValuesOfInterior(attributes, (InteriorElementGroup)currentHallElementGroup);
        // Resetting here makes item indexes restart at 0 in each group, so keys repeat across
        // groups but not within one.
        currentHallElementIndex = 0;
        // The put comes after the attributes are read because the key is the name taken from them.
        groupMap.put(((InteriorElementGroup)currentHallElementGroup).name, (InteriorElementGroup)currentHallElementGroup);
    }
    
    private void getGroupValuesOfFood(Attributes attributes, int type, HashMap<String, FoodElementGroup> groupMap) {
        
        currentHallElementGroup = new FoodElementGroup();
        // The value passed as type lands in kind; food groups have no separate type field set
        // here.
        currentHallElementGroup.kind = type;
        getAttributeValuesOfFood(attributes, (FoodElementGroup)currentHallElementGroup);
        currentHallElementIndex = 0;
        groupMap.put(((FoodElementGroup)currentHallElementGroup).name, (FoodElementGroup)currentHallElementGroup);
    }
    
    private void getGroupValuesOfTip(Attributes attributes, int type, HashMap<String, TipElementGroup> groupMap) {
        
        currentHallElementGroup = new TipElementGroup();
        currentHallElementGroup.kind = type;
        getAttributeValuesOfTip(attributes, (TipElementGroup)currentHallElementGroup);
        currentHallElementIndex = 0;
        groupMap.put(((TipElementGroup)currentHallElementGroup).name, (TipElementGroup)currentHallElementGroup);
    }
    
	/**
	 * The item starts with its group's name, and its own name attribute, if any, overrides it.
	 */
	private void getItemValuesOfInterior(Attributes attributes) {
        currentHallElement = new InteriorElement();
        currentHallElement.name = currentHallElementGroup.name;
        ((InteriorElementGroup)currentHallElementGroup).elementMap.put(Integer.toString(currentHallElementIndex), (InteriorElement)currentHallElement);
        getAttributeValuesOfInterior(attributes, (InteriorElement)currentHallElement);
        // Post-increment gives the first item index 0 under key "0", and the next 1 under key "1".
        currentHallElement.index = currentHallElementIndex++;
    }
    
    private void getItemValuesOfFood(Attributes attributes) {
        currentHallElement = new FoodElement();
        currentHallElement.name = currentHallElementGroup.name;
        // Attributes must be read before the put because the key depends on column, row and name;
        // two foods in one group with the same x, y and name share a key and the later one
        // replaces the earlier.
        getAttributeValuesOfFood(attributes, (FoodElement)currentHallElement);
        ((FoodElementGroup)currentHallElementGroup).elementMap.put(Hall.makeKey(2, currentHallElement.column, currentHallElement.row, currentHallElement.name), (FoodElement)currentHallElement);
        // The index is still counted per group even though it is not part of this map's key.
        currentHallElement.index = currentHallElementIndex++;
    }
    
    private void getItemValuesOfTip(Attributes attributes) {
        currentHallElement = new TipElement();
        currentHallElement.name = currentHallElementGroup.name;
        ((TipElementGroup)currentHallElementGroup).elementMap.put(Integer.toString(currentHallElementIndex), (TipElement)currentHallElement);
        getAttributeValuesOfTip(attributes, (TipElement)currentHallElement);
        currentHallElement.index = currentHallElementIndex++;
    }
    
    private void getItemValuesOfStore(Attributes attributes) {
        currentHallElement = new StoreElement();
    	// Name and type are read before the put because the store key is built from them; a
    	// missing type throws NumberFormatException.
    	currentHallElement.name = attributes.getValue("name");
    	currentHallElement.type = Integer.parseInt(attributes.getValue("type"));
        // Stores sharing type and name map to one key, so the later store replaces the earlier.
        storeElementMap.put(Hall.makeKey(currentHallElement.type, currentHallElement.name), (StoreElement)currentHallElement);
        getAttributeValuesOfStore(attributes, (StoreElement)currentHallElement);
    }
    
    private void getItemValuesOfMission(Attributes attributes) {
        currentHallElement = new MissionElement();
        currentHallElement.name = attributes.getValue("name"); 
        // Concatenating with "" turns a missing name into the key "null", and missions with equal
        // names replace each other.
        missionElementMap.put(""+((MissionElement)currentHallElement).name, (MissionElement)currentHallElement);
        getAttributeValuesOfMission(attributes, (MissionElement)currentHallElement);
    }
    
    /**
     * Writes only the id; coin, cash and experience are never written out.
     */
    private String toStringOfRestaurant() {
        String outString = "\n\t<restaurant";
        outString += " id=\"" + restaurantElement.id + "\"";
        outString += " />";
        return outString;
    }
    
    private String toStringOfSettings() {
        String outString = "\n\t<settings";
        // Each flag is written as 1 or 0, the form startElement reads back.
        outString += " background_music=\"" + ((settingsElement.background_music == true) ? 1 : 0 ) + "\"";
        outString += " food_completion=\"" + ((settingsElement.food_completion == true) ? 1 : 0) + "\"";
        outString += " sound_effect=\"" + ((settingsElement.sound_effect == true) ? 1 : 0) + "\"";
        outString += " gift_notification=\"" + ((settingsElement.gift_notification == true) ? 1 : 0) + "\"";
        outString += " message_notification=\"" + ((settingsElement.message_notification == true) ? 1 : 0) + "\"";
        outString += " />";
        return outString;
    }
    
    /**
     * The tag names come from itemName: "floor" gives floors, floor_group and floor. Groups and
     * items are written in HashMap iteration order, which need not match document order.
     */
    private String toStringOfInteriorGroupMap(String itemName, HashMap<String, InteriorElementGroup> groupMap) {
        
        String outString = "\n\t\t<" + itemName + "s>";
        Iterator<InteriorElementGroup> i = groupMap.values().iterator();
        while (i.hasNext()) {
            InteriorElementGroup hallElementGroup = i.next();
            if (hallElementGroup != null) {
        		// fill appears only when true; a false fill is omitted, and reading it back leaves
        		// the group's default.
        		if (hallElementGroup.fill == true) {
        			outString += "\n\t\t\t<" + itemName + "_group name=\"" + hallElementGroup.name + "\" fill=\"true\">";
        		} else {
        			outString += "\n\t\t\t<" + itemName + "_group name=\"" + hallElementGroup.name + "\">";
        		}
                Iterator<InteriorElement> iter = hallElementGroup.elementMap.values().iterator();
                while (iter.hasNext()) {
                    InteriorElement hallElement = iter.next();
                    if (hallElement != null) {
                        // Items are written without a name, so on reading back each one takes its
                        // group's name.
                        outString += "\n\t\t\t\t<" + itemName + " x=\"" + hallElement.column + "\" y=\"" + hallElement.row + "\" d=\"" + hallElement.direction + "\" />";
                    }
                }
                outString += "\n\t\t\t</" + itemName + "_group>";
            }
        }
        outString += "\n\t\t</" + itemName + "s>";
        return outString;
    }
    
    private String toStringOfFoodGroupMap(String itemName, HashMap<String, FoodElementGroup> groupMap) {
        
        String outString = "\n\t\t<" + itemName + "s>";
        Iterator<FoodElementGroup> i = groupMap.values().iterator();
        while (i.hasNext()) {
            FoodElementGroup hallElementGroup = i.next();
            if (hallElementGroup != null) {
                outString += "\n\t\t\t<" + itemName + "_group name=\"" + hallElementGroup.name + "\">";
                Iterator<FoodElement> iter = hallElementGroup.elementMap.values().iterator();
                while (iter.hasNext()) {
                    FoodElement hallElement = iter.next();
                    if (hallElement != null) {
                        // Every food line carries t; a food parsed without t writes t="null".
                        outString += "\n\t\t\t\t<" + itemName + " x=\"" + hallElement.column + "\" y=\"" + hallElement.row + "\" s=\"" + hallElement.food_state + "\" q=\"" + hallElement.residual_quantity + "\" t=\"" + hallElement.start_cook_time + "\" />";
                    }
                }
                outString += "\n\t\t\t</" + itemName + "_group>";
            }
        }
        outString += "\n\t\t</" + itemName + "s>";
        return outString;
    }
    
    private String toStringOfTipGroupMap(String itemName, HashMap<String, TipElementGroup> groupMap) {
        
        String outString = "\n\t\t<" + itemName + "s>";
        Iterator<TipElementGroup> i = groupMap.values().iterator();
        while (i.hasNext()) {
            TipElementGroup hallElementGroup = i.next();
            if (hallElementGroup != null) {
                outString += "\n\t\t\t<" + itemName + "_group name=\"" + hallElementGroup.name + "\">";
                Iterator<TipElement> iter = hallElementGroup.elementMap.values().iterator();
                while (iter.hasNext()) {
                    TipElement hallElement = iter.next();
                    if (hallElement != null) 
                   {
                        outString += "\n\t\t\t\t<" + itemName + " x=\"" + hallElement.column + "\" y=\"" + hallElement.row + "\" />";
                    }
                }
                outString += "\n\t\t\t</" + itemName + "_group>";
            }
        }
        outString += "\n\t\t</" + itemName + "s>";
        return outString;
    }
    
    /**
     * Stores are written flat, one tag each, with no group level.
     */
    private String toStringOfStoreElementMap(String itemName, HashMap<String, StoreElement> storeElementMap) {
                
        String outString = "\n\t\t<" + itemName + "s>";
        Iterator<StoreElement> i = storeElementMap.values().iterator();
        while (i.hasNext()) {
            StoreElement hallElement = i.next();
            if (hallElement != null) {
                outString += "\n\t\t\t<" + itemName + " type=\"" + hallElement.type + "\" name=\"" + hallElement.name + "\" c=\"" + hallElement.count + "\" />";
            }
        }
        outString += "\n\t\t</" + itemName + "s>";
        return outString;
    }
    
    /**
     * Missions are written flat under a missions wrapper, one tag each.
     */
    private String toStringOfMissionElementMap(String itemName, HashMap<String, MissionElement> missionElementMap) {
        String outString = "\n\t\t<" + itemName + "s>";
        Iterator<MissionElement> i = missionElementMap.values().iterator();
        while (i.hasNext()) {
            MissionElement hallElement = i.next();
            if (hallElement != null) {
                outString += "\n\t\t\t<" + itemName + " name=\"" + hallElement.name + "\" count=\"" + hallElement.count + "\" complete=\"" + hallElement.complete + "\" />";
            }
        }
        outString += "\n\t\t</" + itemName + "s>";
        return outString;
    }
    
    @Override
    public String toString() {
		
        // Builds the document by plain string concatenation in a fixed order: root, restaurant,
        // settings, then every hall section.
        String outString = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";                       
        // The timestamp attribute is the formatting time from now(), not the parsed timestamp;
        // version and the other two timestamps print "null" when unset.
        outString += "\n<gm_context version=\"" + version + "\" timestamp=\"" + 
        now("yyyy-MM-dd HH:mm:ss") + "\" attend_timestamp=\"" + attendTimestamp + "\" visit_timestamp=\"" + visitTimestamp + "\">";
        //restaurant
        outString += toStringOfRestaurant();
        //settings
        outString += toStringOfSettings();
        
        // Every section after settings, stores and missions included, is nested inside hall.
        outString += "\n\t<hall>";
        outString += "\n\t\t<dimension columns=\"" + columns + "\" rows=\"" + rows + "\" />"; 
        
        outString += toStringOfInteriorGroupMap("floor", floorGroupMap);
        outString += toStringOfInteriorGroupMap("wall", wallGroupMap);
        outString += toStringOfInteriorGroupMap("door", doorGroupMap);
        outString += toStringOfInteriorGroupMap("counter", counterGroupMap);
        outString += toStringOfInteriorGroupMap("kitchen", kitchenGroupMap);
        outString += toStringOfInteriorGroupMap("food_server", foodServerGroupMap);
        outString += toStringOfInteriorGroupMap("table", tableGroupMap);
        outString += toStringOfInteriorGroupMap("chair", chairGroupMap);
        outString += toStringOfInteriorGroupMap("deco", decoGroupMap);
        outString += toStringOfInteriorGroupMap("mural_deco", muralDecoGroupMap);
        outString += toStringOfFoodGroupMap("food", foodGroupMap);
        outString += toStringOfTipGroupMap("tip", tipGroupMap);
        outString += toStringOfStoreElementMap("store", storeElementMap);
        outString += toStringOfMissionElementMap("mission", missionElementMap);
        
        outString += "\n\t</hall>";
        outString += "\n</gm_context>";
        
        return outString;
    }
	
    /**
     * Formats the current time with the given SimpleDateFormat pattern in the default time zone
     * and locale; a new formatter is built on each call.
     */
    public static String now(String dateFormat) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(cal.getTime());
    }
}
