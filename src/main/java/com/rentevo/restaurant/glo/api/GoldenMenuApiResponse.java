/*
 * Wraps one XML server response: the constructor parses the text into a DOM once, and the
 * accessors then run XPath queries for named elements against that same document and read the
 * child elements they need. Many accessors gather the matched children into a string map keyed by
 * element name, then build a RestaurantInfo, GiftInfo, FriendGiftElement, TipElement or plain map
 * from it, decoding coin, cash, experience, context or achievement bodies with SEED when an
 * encrypted field equals 1. Several methods also pass results on, either into local DB records
 * through the putInfoToLocalDB helpers or into the shared application object. The application sits
 * in a static field that each construction overwrites, so every instance writes into the most
 * recently supplied application. Aggregate methods such as getAllOfGameInfoFromServer call the
 * single accessors in a fixed order against the one document, so that response must carry every
 * section they read.
 */
package com.rentevo.restaurant.glo.api;

import com.rentevo.restaurant.glo.GoldenMenuApplication;
import com.rentevo.restaurant.glo.context.FriendGiftElement;
import com.rentevo.restaurant.glo.context.GmContext;
import com.rentevo.restaurant.glo.context.TipElement;
import com.rentevo.restaurant.glo.localdb.CookAchievementInfo;
import com.rentevo.restaurant.glo.localdb.GmContextInfo;
import com.rentevo.restaurant.glo.localdb.RestaurantInfo;
import com.rentevo.restaurant.glo.restaurant.popup.GiftInfo;
import com.rentevo.restaurant.glo.util.SEED;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Each instance is a single-use view of one response; nothing is re-parsed, so every server reply
 * needs its own instance.
 */
public class GoldenMenuApiResponse {
	
	private static String TAG = "GoldenMenuApiResponse";
	/**
	 * Static, so it is shared by every instance and replaced by each constructor call; all local
	 * DB writes and application updates in this class go through whichever application was
	 * assigned last.
	 */
	public static GoldenMenuApplication mGoldenMenuApplication;
	
	/**
	 * Created once per response in the constructor and reused by every query of this instance.
	 */
	private XPath xPath = null;
	/**
	 * Stays null when parsing fails, because the constructor only prints the parse exceptions and
	 * carries on.
	 */
	private Document doc = null;
	
	/**
	 * Assigns the shared application first, then configures and runs the parser; the response is
	 * read through a StringReader, so the parser decodes characters from the Java string rather
	 * than from any encoding declaration inside it.
	 */
	public GoldenMenuApiResponse(GoldenMenuApplication goldenMneuApplication, String response) {
		
		mGoldenMenuApplication = goldenMneuApplication;
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		
		// 외부 엔티티를 해석하지 않도록 한다 (지원하지 않는 파서에서는 무시)
		try {
			// Both features are set on the factory before newDocumentBuilder is called, because a
			// builder takes its configuration from the factory when it is created.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		//xml 을 파싱해서 Document 객체로 만들기
		try {
			// Any IO, parse or configuration failure leaves doc unset; the constructor still
			// completes and still creates the XPath object below.
			doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(response)));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		xPath = XPathFactory.newInstance().newXPath();
	}
	
	
	/**
	 * 
	 * @descriptions 서버 요청한 결과 값을 준다 (true, false)
	 * @return
	 */
	public String reqeustResult() {
		
		String result = "";
		
		try {
			// //result matches anywhere in the document and only the first match in document order
			// is read; when no result element exists, item(0) yields null, the exception that
			// follows is caught below and the empty string is returned.
			NodeList nodelist = (NodeList)xPath.evaluate("//result", doc, XPathConstants.NODESET);
			
			result = nodelist.item(0).getTextContent();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return result;
	}
	
	/**
	 * 
	 * @descriptions 서버 요청한 결과 값의 코드를 준다 (103, 401....)
	 * @return
	 */
	public String reqeustResultCode() {
		
		// Reads the code child of the first error element. The result is the empty string when
		// there is no error element (the null from item(0) raises an exception that the catch
		// absorbs, leaving childNodelist null) or when that element has no code child; with
		// several code children the last one wins.
		String result = "";
		
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		try {
			nodelist = (NodeList)xPath.evaluate("//error", doc, XPathConstants.NODESET);
			
			if (nodelist != null) {
				childNodelist = nodelist.item(0).getChildNodes();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		if (childNodelist != null) {
			
			// Child lists include whitespace text nodes named #text; they match none of the
			// expected names and are passed over.
			for(int i = 0; i < childNodelist.getLength(); i++) {
				
				Node node = childNodelist.item(i);
				
				String nodeName = node.getNodeName();
				
				if (nodeName.equals("code")) {
					result = node.getTextContent();	
				}
			}
			
		}
		
		return result;
	}
	
	//======================================= LocalDB관련 Start
	
	
	/**
	 * 
	 * @description Login 했을 경우 최초 LocalDB 에 정보를 입력한다.
	 * @return
	 */
	public boolean initLocalDB() {
		
		// Returns whatever registerToLocalDB returns, which is false only when its XPath
		// evaluation fails and true when it runs to the end.
		boolean result = false;
		
		//LocalDB에 Restaurant정보를 입력한다.
		result = registerToLocalDB();
		
		return result;
	}

	
	/**
	 * 
	 * @description Login 후 받은 xml을 분석해서 LocalDB에 RestaurantInfo, GmContextInfo를 입력한다
	 * @return
	 */
	private boolean registerToLocalDB() {
		
		// Only these three values can arrive encrypted; they are decoded after the loop, once the
		// encrypted flag is known, because that flag may come after them among the children.
		String coin = "";
		String cash = "";
		String experience = "";
		
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		
		try {
			// The first restaurant element in document order supplies every field; any further
			// restaurant elements in the response are ignored.
			nodelist = (NodeList)xPath.evaluate("//restaurant", doc, XPathConstants.NODESET);
			childNodelist = nodelist.item(0).getChildNodes();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return false;
		} 
		
		// Keys mirror the element names; a repeated child element overwrites the earlier value
		// because put replaces it.
		Map<String, String> restaurantInfoMap = new HashMap<String, String>();
		
		for(int i = 0; i < childNodelist.getLength(); i++) {
			
			Node node = childNodelist.item(i);
			
			String nodeName = node.getNodeName();
			
			if(nodeName.equals("avatar_name_root")) {
				
				restaurantInfoMap.put("avatar_name_root", node.getTextContent());
				
			} else if (nodeName.equals("cash")) {
				
				restaurantInfoMap.put("cash", node.getTextContent());
				
			} else if (nodeName.equals("coin")) {
				
				restaurantInfoMap.put("coin", node.getTextContent());
				
			} else if (nodeName.equals("experience")) {
				
				restaurantInfoMap.put("experience", node.getTextContent());
				
			} else if (nodeName.equals("id")) {
				
				restaurantInfoMap.put("id", node.getTextContent());
			
			} else if (nodeName.equals("level")) {
				
				restaurantInfoMap.put("level", node.getTextContent());
				
			} else if (nodeName.equals("popularity")) {
				
				restaurantInfoMap.put("popularity", node.getTextContent());
				
			} else if (nodeName.equals("restaurant_name")) {
				
				String tempRestaurant_name = node.getTextContent();
				
				// The DOM parser already strips the markers of a real CDATA section, so these
				// replacements only change text in which the marker strings appear literally, for
				// example when written with escaped angle brackets.
				tempRestaurant_name = tempRestaurant_name.replace("<![CDATA[", "");
				tempRestaurant_name = tempRestaurant_name.replace("]]>", "");
				
				restaurantInfoMap.put("restaurant_name", tempRestaurant_name);
				
			} else if (nodeName.equals("restaurant_type")) {
				
				restaurantInfoMap.put("restaurant_type", node.getTextContent());
				
			} else if (nodeName.equals("satisfaction")) {
				
				restaurantInfoMap.put("satisfaction", node.getTextContent());
				
			} else if (nodeName.equals("encrypted")) {
				
				restaurantInfoMap.put("encrypted", node.getTextContent());
				
			} else if (nodeName.equals("visitor_total_count")) {
				
				restaurantInfoMap.put("visitor_total_count", node.getTextContent());
				
			} else if (nodeName.equals("visitor_count")) {
				
				restaurantInfoMap.put("visitor_count", node.getTextContent());
				
			} else if (nodeName.equals("possessed_interior_total_coin")) {
				
				restaurantInfoMap.put("possessed_interior_total_coin", node.getTextContent());
				
			} else if (nodeName.equals("possessed_interior_total_candy")) {
				
				restaurantInfoMap.put("possessed_interior_total_candy", node.getTextContent());
				
			} else if (nodeName.equals("restaurant_grade")) {
				
				restaurantInfoMap.put("restaurant_grade", node.getTextContent());
				
			} 
		}
		
		// One flag decides decoding for all three balance fields together: with encrypted 1, coin,
		// cash and experience each go through SEED.decryption, and any other number uses the raw
		// text. The encrypted child must be present and numeric, since parseInt throws
		// NumberFormatException otherwise and nothing in this method catches it.
		if(Integer.parseInt(restaurantInfoMap.get("encrypted")) == 1) {
			
			SEED seed = new SEED(); 
			
			coin = seed.decryption(restaurantInfoMap.get("coin"));
			cash = seed.decryption(restaurantInfoMap.get("cash"));
			experience = seed.decryption(restaurantInfoMap.get("experience"));
			
		} else {
			
			coin = restaurantInfoMap.get("coin");
			cash = restaurantInfoMap.get("cash");
			experience = restaurantInfoMap.get("experience");
		}
		 
		
		// Every field passed here except restaurant_name must have arrived as numeric text, and
		// the decoded balances must be numeric too; a missing key hands null to parseInt and the
		// method ends with NumberFormatException. The avatar value gets a fixed 000 prefix, so an
		// avatar_name_root of 12 is stored as 00012.
		RestaurantInfo restaurantInfo = new RestaurantInfo(Integer.parseInt(restaurantInfoMap.get("id")), 
				restaurantInfoMap.get("restaurant_name"), 
				Integer.parseInt(restaurantInfoMap.get("restaurant_type")),
				"000" + restaurantInfoMap.get("avatar_name_root") ,
				Integer.parseInt(coin),	
				Integer.parseInt(cash),
				Integer.parseInt(experience),
				Integer.parseInt(restaurantInfoMap.get("level")),
				Integer.parseInt(restaurantInfoMap.get("satisfaction")),
				Integer.parseInt(restaurantInfoMap.get("popularity")), 
				Integer.parseInt(restaurantInfoMap.get("encrypted")),
				Integer.parseInt(restaurantInfoMap.get("visitor_total_count")),
				Integer.parseInt(restaurantInfoMap.get("visitor_count")),
				Integer.parseInt(restaurantInfoMap.get("possessed_interior_total_coin")),
				Integer.parseInt(restaurantInfoMap.get("possessed_interior_total_candy")),
				Integer.parseInt(restaurantInfoMap.get("restaurant_grade")));
		
		// The restaurant record is written before the game context is read, so a failure while
		// handling the gmContext section still leaves this record stored.
		RestaurantInfo.putInfoToLocalDB(mGoldenMenuApplication.getApplicationContext(), restaurantInfo);
		
		// getGmContextFromServer reads the gmContext section of the same document, stores it as
		// GmContextInfo and copies its timestamps and settings into the application; its return
		// value is the plain (decrypted if needed) context body, which is parsed again here.
		String GmContext_body = getGmContextFromServer();
		GmContext gmContext = new GmContext(GmContext_body, false);
		// The id comes from the parsed restaurant record, not from the restaurant_id inside the
		// gmContext section.
		gmContext.getRestaurantElement().id = restaurantInfo.restaurant_id;
		// The application's own restaurant id is set only after both local records have been
		// written.
		mGoldenMenuApplication.setMyRestaurantId(restaurantInfo.restaurant_id);
		
		// Reached only when nothing above threw; an exception from number parsing or decryption
		// propagates to the caller instead of producing false.
		return true;
	}
	
	
	/**
	 * 
	 * @description 내 레스토랑 정보를 LocalDB 에 입력한다
	 * @return
	 */
	public boolean inputRestaurantInfoToLocalDB() {
		
		// getMyRestaurandInfoFromServer also pushes the visitor counts and last_record_time into
		// the application, so this call updates both the local DB and application state.
		RestaurantInfo restaurantInfo = getMyRestaurandInfoFromServer();
		RestaurantInfo.putInfoToLocalDB(mGoldenMenuApplication.getApplicationContext(), restaurantInfo);

		
		return true;
	}
	
	/**
	 * 
	 * @description 내 레스토랑 정보를 가져온다
	 * @return
	 */
	public RestaurantInfo getRestaurantInfoToLocalDB() {
		// Only parses the restaurant section; nothing is written to the local DB, and unlike
		// getMyRestaurandInfoFromServer the application's visitor counts and timestamp are left
		// untouched.
		RestaurantInfo restaurantInfo = getRestaurandInfoFromServer();
		return restaurantInfo;
	}
	

	/**
	 * 
	 * @description 서버에 저장된 index 값을 가져온다. (local DB와 값 비교하기 위함)
	 * @return
	 */
	public String getSaveIndex() {
		
		// Reads the saveIndex child of the first gmContextIndex element; the result is the empty
		// string when either element is absent, because the exception from a missing element is
		// caught and childNodelist stays null.
		String result = "";
		
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		try {
			nodelist = (NodeList)xPath.evaluate("//gmContextIndex", doc, XPathConstants.NODESET);
			
			if (nodelist != null) {
				childNodelist = nodelist.item(0).getChildNodes();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		if (childNodelist != null) {
			
			for(int i = 0; i < childNodelist.getLength(); i++) {
				
				Node node = childNodelist.item(i);
				
				String nodeName = node.getNodeName();
				
				if (nodeName.equals("saveIndex")) {
					result = node.getTextContent();	
				}
			}
			
		}
		
		return result;
	}

	
	/**
	 * 
	 * @description Login을 통해 얻은 xml을 분석해서 gmContext를 얻고, local DB에 저장한다.
	 * @return
	 */
	public String getGmContextFromServer() {
		
		// Reads context_body, restaurant_id, encrypted and index from the first gmContext element,
		// hands them to setGmContext and then returns the body. On an XPath failure it returns the
		// empty string and stores nothing.
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		try {
			// gmContext를 얻는다.
			nodelist = (NodeList)xPath.evaluate("//gmContext", doc, XPathConstants.NODESET);
			childNodelist = nodelist.item(0).getChildNodes();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return "";
		}
		
		// Defaults apply to any child that is missing: empty body, id 0, encrypted 0 (the plain
		// branch) and save index 0.
		String context = "";
		int restaurant_id = 0;
		int encrypted = 0;
		int saveIndex = 0;
		
		for(int i = 0; i < childNodelist.getLength(); i++) {
			
			Node node = childNodelist.item(i);
			
			if (node.getNodeName().equals("context_body")) {
				
				context = node.getTextContent();
				
				context = context.replace("<![CDATA[", "");
				
				context = context.replace("]]>", "");
				
			} else if (node.getNodeName().equals("restaurant_id")) {
				
				restaurant_id = Integer.parseInt(node.getTextContent());
				
			} else if (node.getNodeName().equals("encrypted")) {
				
				encrypted = Integer.parseInt(node.getTextContent());
				
			} else if (node.getNodeName().equals("index")) {
				
				// The element is named index in the response; its number is passed on as the save
				// index.
				saveIndex = Integer.parseInt(node.getTextContent());
			} 
		}
		
		// Only the value 1 selects decryption; encrypted 0 or 2, for example, both take the plain
		// branch.
		if (encrypted == 1) {
			SEED seed = new SEED();
			
			String dec_context = seed.decryption(context);
			
			// GmContextInfo is constructed from the decrypted body together with the original flag
			// value 1, and the caller also receives the decrypted text.
			setGmContext(restaurant_id, saveIndex, encrypted, dec_context);
			
			return dec_context;
		} else {
			setGmContext(restaurant_id, saveIndex, encrypted, context);
			
			return context;
		}
		
	}
	
	/**
	 * Writes the context to the local DB first, then parses the same text with GmContext and
	 * copies its three timestamps and five setting flags into the application; both callers in
	 * this class pass text that is already plain.
	 */
	public void setGmContext(int restaurant_id, int saveIndex, int encrypted, String context) {
		
		
		GmContextInfo gmContextInfo = new GmContextInfo(restaurant_id, saveIndex, encrypted,	context);
		GmContextInfo.putInfoToLocalDB(mGoldenMenuApplication.getApplicationContext(), gmContextInfo);
		
		
		// A fresh GmContext is built from exactly the text that was stored, so the application
		// values match the stored record.
		GmContext gmContext = new GmContext(context, false);
		
		mGoldenMenuApplication.setLastTimeStamp(gmContext.getTimestamp());
		mGoldenMenuApplication.setVisitTimeStamp(gmContext.getVisitTimestamp());
		mGoldenMenuApplication.setAttendTimeStamp(gmContext.getAttendTimestamp());
		mGoldenMenuApplication.setSettingElementFoodCompletion(gmContext.getFoodCompletion());
		mGoldenMenuApplication.setSettingElementGiftNotification(gmContext.getGiftNotification());
		mGoldenMenuApplication.setSettingElementMsgNotification(gmContext.getMsgNotification());
		mGoldenMenuApplication.setSettingElementBackgroundMusic(gmContext.getBackgroundMusic());
		mGoldenMenuApplication.setSettingElementSoundEffect(gmContext.getSoundEffect());
		
	}

	
	/**
	 * 
	 * @description 서버에서 받은 친구의 gmContext 정보를 가져온다.
	 * @return
	 */
	public String inputFriendGmContextInfoToLocalDB() {
		
		// Writes nothing and never decrypts: it returns the context_body text of the first
		// gmContext element with the marker strings removed, the empty string when no context_body
		// child exists, or null when XPath evaluation fails.
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		try {
			// gmContext를 얻는다.
			nodelist = (NodeList)xPath.evaluate("//gmContext", doc, XPathConstants.NODESET);
			childNodelist = nodelist.item(0).getChildNodes();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}
		
		String context = "";
		int restaurant_id = 0;
		
		
		for(int i = 0; i < childNodelist.getLength(); i++) {
			
			Node node = childNodelist.item(i);
			
			if (node.getNodeName().equals("context_body")) {
				
				context = node.getTextContent();
				context = context.replace("<![CDATA[", "");
				context = context.replace("]]>", "");
				
			} else if (node.getNodeName().equals("restaurant_id")) {
				
				restaurant_id = Integer.parseInt(node.getTextContent());
				
			}
		}
		
		return context;
	}
	//---------------------------------------- LocalDB관련 End
	
	//---------------------------------------- 친구 레스토랑 관련 Start
	
	/**
	 * 
	 * @description 전체 친구 수를 받아온다
	 * @return
	 */
	public int getFriendTotalCount() {
		
		// Returns the totalCount child of the first neighborTotalCount element, or 0 when that
		// child is absent or XPath evaluation fails; a non-numeric value throws
		// NumberFormatException from Integer.valueOf.
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		int count = 0;
		
		try {
			nodelist = (NodeList)xPath.evaluate("//neighborTotalCount", doc, XPathConstants.NODESET);
			childNodelist = nodelist.item(0).getChildNodes();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return count;
		} 
		
		
		
		for(int i = 0; i < childNodelist.getLength(); i++) {
			
			Node node = childNodelist.item(i);
			
			String nodeName = node.getNodeName();
				
			if(nodeName.equals("totalCount")) {
				
				// Integer.valueOf returns a boxed Integer, which is unboxed into the int count.
				count = Integer.valueOf(node.getTextContent());
				
			}
			
		}
		
		return count;
		
	}
	
	/**
	 * 
	 * @description 서버로 부터 받은 xml에서 친구들의 레스토랑 정보를 분석해서 리스트로 돌려준다
	 * @return
	 */
	public ArrayList<RestaurantInfo> getRandomFriendList() {
		
		// Builds one RestaurantInfo per restaurantList element in document order, using the same
		// field set and decoding rule as the login parse. An empty list comes back when XPath
		// evaluation fails or when no restaurantList element exists.
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		ArrayList<RestaurantInfo> randomFriendList = new ArrayList<RestaurantInfo>();
		
		try {
			
			nodelist = (NodeList)xPath.evaluate("//restaurantList", doc, XPathConstants.NODESET);
			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return randomFriendList;
		}
		
		for(int j=0; j < nodelist.getLength(); j++) {
			
			childNodelist = nodelist.item(j).getChildNodes();
			
			// Reset for each element so that one friend's balances never carry over into the next
			// friend's record.
			String coin = "";
			String cash = "";
			String experience = "";
			
			Map<String, String> restaurantInfoMap = new HashMap<String, String>();
			
			for(int i = 0; i < childNodelist.getLength(); i++) {
				
				Node node = childNodelist.item(i);
				
				String nodeName = node.getNodeName();
				
				if(nodeName.equals("avatar_name_root")) {
					
					restaurantInfoMap.put("avatar_name_root", node.getTextContent());
					
				} else if(nodeName.equals("cash")) {
					
					restaurantInfoMap.put("cash", node.getTextContent());
					
				} else if (nodeName.equals("coin")) {
					
					restaurantInfoMap.put("coin", node.getTextContent());
					
				} else if (nodeName.equals("experience")) {
					
					restaurantInfoMap.put("experience", node.getTextContent());
					
				} else if (nodeName.equals("hall_context_id")) {
					
					restaurantInfoMap.put("hall_context_id", node.getTextContent());
					
				} else if (nodeName.equals("id")) {
					
					restaurantInfoMap.put("id", node.getTextContent());
				
				} else if (nodeName.equals("level")) {
					
					restaurantInfoMap.put("level", node.getTextContent());
					
				} else if (nodeName.equals("popularity")) {
					
					restaurantInfoMap.put("popularity", node.getTextContent());
					
				} else if (nodeName.equals("restaurant_name")) {
					
					String tempRestaurant_name = node.getTextContent();
					
					tempRestaurant_name = tempRestaurant_name.replace("<![CDATA[", "");
					tempRestaurant_name = tempRestaurant_name.replace("]]>", "");
					
					restaurantInfoMap.put("restaurant_name", tempRestaurant_name);
					
				} else if (nodeName.equals("restaurant_type")) {
					
					restaurantInfoMap.put("restaurant_type", node.getTextContent());
					
				} else if (nodeName.equals("satisfaction")) {
					
					restaurantInfoMap.put("satisfaction", node.getTextContent());
					
				} else if (nodeName.equals("encrypted")) {
					
					restaurantInfoMap.put("encrypted", node.getTextContent());
					
				} else if (nodeName.equals("visitor_total_count")) {
					
					restaurantInfoMap.put("visitor_total_count", node.getTextContent());
					
				} else if (nodeName.equals("visitor_count")) {
					
					restaurantInfoMap.put("visitor_count", node.getTextContent());
					
				} else if (nodeName.equals("possessed_interior_total_coin")) {
					
					restaurantInfoMap.put("possessed_interior_total_coin", node.getTextContent());
					
				} else if (nodeName.equals("possessed_interior_total_candy")) {
					
					restaurantInfoMap.put("possessed_interior_total_candy", node.getTextContent());
					
				} else if (nodeName.equals("restaurant_grade")) {
					
					restaurantInfoMap.put("restaurant_grade", node.getTextContent());
					
				} 
			}
			
			// Decoding is decided per friend, so one response may mix encrypted and plain entries.
			if(Integer.valueOf(restaurantInfoMap.get("encrypted")) == 1) {
				
				SEED seed = new SEED(); 
				
				coin = seed.decryption(restaurantInfoMap.get("coin"));
				cash = seed.decryption(restaurantInfoMap.get("cash"));
				experience = seed.decryption(restaurantInfoMap.get("experience"));
				
			} else {
				
				coin = restaurantInfoMap.get("coin");
				cash = restaurantInfoMap.get("cash");
				experience = restaurantInfoMap.get("experience");
			}
			
			// An entry missing any numeric field throws NumberFormatException, which ends the
			// whole method rather than skipping just that entry.
			RestaurantInfo restaurantInfo = new RestaurantInfo(Integer.parseInt(restaurantInfoMap.get("id")), 
					restaurantInfoMap.get("restaurant_name"), 
					Integer.parseInt(restaurantInfoMap.get("restaurant_type")),
					"000" + restaurantInfoMap.get("avatar_name_root") ,
					Integer.parseInt(coin),	
					Integer.parseInt(cash),
					Integer.parseInt(experience),
					Integer.parseInt(restaurantInfoMap.get("level")),
					Integer.parseInt(restaurantInfoMap.get("satisfaction")),
					Integer.parseInt(restaurantInfoMap.get("popularity")), 
					Integer.parseInt(restaurantInfoMap.get("encrypted")),
					Integer.parseInt(restaurantInfoMap.get("visitor_total_count")),
					Integer.parseInt(restaurantInfoMap.get("visitor_count")),
					Integer.parseInt(restaurantInfoMap.get("possessed_interior_total_coin")),
					Integer.parseInt(restaurantInfoMap.get("possessed_interior_total_candy")),
					Integer.parseInt(restaurantInfoMap.get("restaurant_grade")));

			randomFriendList.add(restaurantInfo);
		
		}
		
		return randomFriendList;
	}
	
	//-------------------------------------- 친구 레스토랑 관련 End
	
	//-------------------------------------- 선물 관련 Start
	
	
	/**
	 * 
	 * @description 대기 중인 선물 정보를 받아온다.
	 * @return
	 */
	public ArrayList<GiftInfo> getPendingGiftList() {
		
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		// Returned empty rather than null when XPath evaluation fails or when the document holds
		// no gift element.
		ArrayList<GiftInfo> pendingGiftList = new ArrayList<GiftInfo>();
		
		try {
			// //gift matches gift elements at any depth, so each one found anywhere in the
			// document becomes its own entry.
			nodelist = (NodeList)xPath.evaluate("//gift", doc, XPathConstants.NODESET);
			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return pendingGiftList;
		}

		
		for(int j = 0; j < nodelist.getLength(); j++) {
			
			childNodelist = nodelist.item(j).getChildNodes();
			
			Map<String, String> pendingInfoMap = new HashMap<String, String>();
			
			// Only a gift element with no child nodes at all, such as an empty self-closing tag,
			// is skipped; whitespace inside the element is a text child and lets parsing go ahead.
			if (childNodelist.getLength() != 0) {
				
				for(int i = 0; i < childNodelist.getLength(); i++) {
					
					Node node = childNodelist.item(i);
					
					String nodeName = node.getNodeName();
					
					if(nodeName.equals("id")) {
						
						pendingInfoMap.put("id", node.getTextContent());
						
					} else if(nodeName.equals("item_kind")) {
						
						pendingInfoMap.put("item_kind", node.getTextContent());
						
					} else if (nodeName.equals("item_name_root")) {
						
						pendingInfoMap.put("item_name_root", node.getTextContent());
						
					} else if (nodeName.equals("item_type")) {
						
						pendingInfoMap.put("item_type", node.getTextContent());
						
					} else if (nodeName.equals("receiver_id")) {
						
						pendingInfoMap.put("receiver_id", node.getTextContent());
					
					} else if (nodeName.equals("send_time")) {
						
						pendingInfoMap.put("send_time", node.getTextContent());
						
					} else if (nodeName.equals("sender_id")) {
						
						pendingInfoMap.put("sender_id", node.getTextContent());
						
					} else if (nodeName.equals("state")) {
						
						pendingInfoMap.put("state", node.getTextContent());
						
					} else if (nodeName.equals("neighbor_restaurant_name")) {
						
						String tempRestaurant_name = node.getTextContent();
						
						tempRestaurant_name = tempRestaurant_name.replace("<![CDATA[", "");
						tempRestaurant_name = tempRestaurant_name.replace("]]>", "");
						
						pendingInfoMap.put("neighbor_restaurant_name", tempRestaurant_name);
					} 
					
				}
				
				// item_name_root, send_time and neighbor_restaurant_name stay strings; the six
				// other fields must be numeric text, or parseInt throws NumberFormatException out
				// of this method.
				GiftInfo giftInfo = new GiftInfo(
						Integer.parseInt(pendingInfoMap.get("id")), 
						Integer.parseInt(pendingInfoMap.get("item_kind")), 
						pendingInfoMap.get("item_name_root"), 
						Integer.parseInt(pendingInfoMap.get("item_type")), 
						Integer.parseInt(pendingInfoMap.get("receiver_id")),  
						pendingInfoMap.get("send_time"), 
						Integer.parseInt(pendingInfoMap.get("sender_id")), 
						Integer.parseInt(pendingInfoMap.get("state")),
						pendingInfoMap.get("neighbor_restaurant_name"));
				
				pendingGiftList.add(giftInfo);
				
			}
			
		}
	
		return pendingGiftList;
	}
	
	/**
	 * 
	 * @description 친구 선물이 왔을 때 수락  했을 경우 서버에서 수락 했다는 결과 값을 받아온다.
	 * @return
	 */
	public String getReceiveGiftList() {
		
		// Scans every response element and keeps the result child of the last one that has any
		// child nodes. Returns the empty string on XPath failure or when no response element has
		// children, and null when that last element lacks a result child, since the map lookup
		// then finds nothing.
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		String receiveGift = "";
		
		try {
			nodelist = (NodeList)xPath.evaluate("//response", doc, XPathConstants.NODESET);
			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return receiveGift;
		}

		
		for(int j = 0; j < nodelist.getLength(); j++) {
			
			childNodelist = nodelist.item(j).getChildNodes();
			
			Map<String, String> receiveInfoMap = new HashMap<String, String>();
			
			if (childNodelist.getLength() != 0) {
				
				for(int i = 0; i < childNodelist.getLength(); i++) {
					
					Node node = childNodelist.item(i);
					
					String nodeName = node.getNodeName();
					
					if(nodeName.equals("request")) {
						
						receiveInfoMap.put("request", node.getTextContent());
						
					} else if(nodeName.equals("result")) {
						
						receiveInfoMap.put("result", node.getTextContent());
						
					} 
					
				}
				
				receiveGift = receiveInfoMap.get("result");
				
			}
			
		}
	
		return receiveGift;
	}
	
	/**
	 * 
	 * @description 친구 선물이 왔을 때 거절 했을 경우 서버에서 거절 했다는 결과 값을 받아온다.
	 * @return
	 */
	public String getDeclineGiftList() {
		
		// Parses the same way as getReceiveGiftList, with the same //response query and the same
		// last-response-wins rule; nothing in the parse itself tells a decline reply from an
		// acceptance reply.
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		String declineGift = "";
		
		try {
			nodelist = (NodeList)xPath.evaluate("//response", doc, XPathConstants.NODESET);
			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return declineGift;
		}

		
		for(int j = 0; j < nodelist.getLength(); j++) {
			
			childNodelist = nodelist.item(j).getChildNodes();
			
			Map<String, String> receiveInfoMap = new HashMap<String, String>();
			
			if (childNodelist.getLength() != 0) {
				
				for(int i = 0; i < childNodelist.getLength(); i++) {
					
					Node node = childNodelist.item(i);
					
					String nodeName = node.getNodeName();
					
					if(nodeName.equals("request")) {
						
						receiveInfoMap.put("request", node.getTextContent());
						
					} else if(nodeName.equals("result")) {
						
						receiveInfoMap.put("result", node.getTextContent());
						
					} 
					
				}
				
				declineGift = receiveInfoMap.get("result");
				
			}
			
		}
	
		return declineGift;
	}
	
	/**
	 * 
	 * @description 내가 받은 선물 목록 정보를 받아온다.
	 * @return
	 */
	public ArrayList<GiftInfo> getReceivedGiftList() {
		
		// Parses gift elements exactly as getPendingGiftList does, so the same rules on childless
		// elements and numeric fields apply.
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		ArrayList<GiftInfo> pendingGiftList = new ArrayList<GiftInfo>();
		
		try {
			nodelist = (NodeList)xPath.evaluate("//gift", doc, XPathConstants.NODESET);
			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return pendingGiftList;
		}

		
		for(int j = 0; j < nodelist.getLength(); j++) {
			
			childNodelist = nodelist.item(j).getChildNodes();
			
			Map<String, String> pendingInfoMap = new HashMap<String, String>();
			
			if (childNodelist.getLength() != 0) {
				
				for(int i = 0; i < childNodelist.getLength(); i++) {
					
					Node node = childNodelist.item(i);
					
					String nodeName = node.getNodeName();
					
					if(nodeName.equals("id")) {
						
						pendingInfoMap.put("id", node.getTextContent());
						
					} else if(nodeName.equals("item_kind")) {
						
						pendingInfoMap.put("item_kind", node.getTextContent());
						
					} else if (nodeName.equals("item_name_root")) {
						
						pendingInfoMap.put("item_name_root", node.getTextContent());
						
					} else if (nodeName.equals("item_type")) {
						
						pendingInfoMap.put("item_type", node.getTextContent());
						
					} else if (nodeName.equals("receiver_id")) {
						
						pendingInfoMap.put("receiver_id", node.getTextContent());
					
					} else if (nodeName.equals("send_time")) {
						
						pendingInfoMap.put("send_time", node.getTextContent());
						
					} else if (nodeName.equals("sender_id")) {
						
						pendingInfoMap.put("sender_id", node.getTextContent());
						
					} else if (nodeName.equals("state")) {
						
						pendingInfoMap.put("state", node.getTextContent());
						
					} else if (nodeName.equals("neighbor_restaurant_name")) {
						
						String tempRestaurant_name = node.getTextContent();
						
						tempRestaurant_name = tempRestaurant_name.replace("<![CDATA[", "");
						tempRestaurant_name = tempRestaurant_name.replace("]]>", "");
						
						pendingInfoMap.put("neighbor_restaurant_name", tempRestaurant_name);
					} 
					
				}
				
				GiftInfo giftInfo = new GiftInfo(
						Integer.parseInt(pendingInfoMap.get("id")), 
						Integer.parseInt(pendingInfoMap.get("item_kind")), 
						pendingInfoMap.get("item_name_root"), 
						Integer.parseInt(pendingInfoMap.get("item_type")), 
						Integer.parseInt(pendingInfoMap.get("receiver_id")),  
						pendingInfoMap.get("send_time"), 
						Integer.parseInt(pendingInfoMap.get("sender_id")), 
						Integer.parseInt(pendingInfoMap.get("state")),
						pendingInfoMap.get("neighbor_restaurant_name"));
				
				pendingGiftList.add(giftInfo);
				
			}
			
		}
	
		return pendingGiftList;
	}
	
	
	//-------------------------------------- 선물 관련 End
	
	//=======================================  API 함수 Start
	/**
	 * 
	 * @description 필요한 모든 정보를 input 시킨다.
	 * @param restaurantId : 레스토랑 ID
	 */
	public void getAllOfGameInfoFromServer(int restaurantId) {
		
		//======================== 화면에 표시할 정보들(기본적으로 필요한 정보들)
		
		//내 레스토랑 정보를 가지고 오기
		inputRestaurantInfoToLocalDB();
		
		// GmContext 데이터 가져오기
		getGmContextFromServer();
		
		// CookAchivement All 데이터 가져오기
		getCookAchievementFromServer();
		
		// 서버 시간 가져오기
		this.getCurrentTimeFromServer();
		
		// AuthToken 값을 가져와서 세팅
		this.getAuthTokenFromServer();

		// tip에서 사용할 데이터를 미리 가져온다.
		registerForTipInfo(restaurantId);
		
	}
	
	/**
	 * @description 서버에서 필요한 데이터를 가져오는 함수-_-;로 반환값이 없다
	 * @param restaurantId : 레스토랑 ID
	 */
	public void getRequiredGameInfoFromServer(int restaurantId) {
		
		// This path writes no local DB records: it reads the current time and auth token,
		// registers tips for restaurantId, and finally copies visitor counts and the last record
		// time into the application.
		this.getCurrentTimeFromServer();
		
		// AuthToken 값을 가져와서 세팅
		this.getAuthTokenFromServer();

		// tip에서 사용할 데이터를 미리 가져온다.
		registerForTipInfo(restaurantId);
		
		// Requires a restaurant element in this response carrying numeric visitor_total_count and
		// visitor_count children.
		getVisitorCountFromServer();
		
	}
	//=======================================  API 함수 End
	
	//=======================================  MyRestaurant의 정보를 갱신하는 함수 Start
	/**
	 * @description 서버 응답에서 레스토랑 정보를 읽어온다
	 * @return
	 */
	public RestaurantInfo getRestaurandInfoFromServer() {
		
		// Returns null when XPath evaluation fails; otherwise it returns a RestaurantInfo built
		// under the same rules as the login parse, with no writes to the DB or to the application.
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		try {
			nodelist = (NodeList)xPath.evaluate("//restaurant", doc, XPathConstants.NODESET);
			childNodelist = nodelist.item(0).getChildNodes();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}
		
		String coin = "";
		String cash = "";
		String experience = "";
		
		Map<String, String> restaurantInfoMap = new HashMap<String, String>();
		
		for(int i = 0; i < childNodelist.getLength(); i++) {
			
			Node node = childNodelist.item(i);
			
			String nodeName = node.getNodeName();
			
			if(nodeName.equals("avatar_name_root")) {
				
				restaurantInfoMap.put("avatar_name_root", node.getTextContent());
				
			} else if (nodeName.equals("cash")) {
				
				restaurantInfoMap.put("cash", node.getTextContent());
				
			} else if (nodeName.equals("coin")) {
				
				restaurantInfoMap.put("coin", node.getTextContent());
				
			} else if (nodeName.equals("experience")) {
				
				restaurantInfoMap.put("experience", node.getTextContent());
				
			} else if (nodeName.equals("id")) {
				
				restaurantInfoMap.put("id", node.getTextContent());
			
			} else if (nodeName.equals("level")) {
				
				restaurantInfoMap.put("level", node.getTextContent());
				
			} else if (nodeName.equals("popularity")) {
				
				restaurantInfoMap.put("popularity", node.getTextContent());
				
			} else if (nodeName.equals("restaurant_name")) {
				
				String tempRestaurant_name = node.getTextContent();
				
				tempRestaurant_name = tempRestaurant_name.replace("<![CDATA[", "");
				tempRestaurant_name = tempRestaurant_name.replace("]]>", "");
				
				restaurantInfoMap.put("restaurant_name", tempRestaurant_name);
				
			} else if (nodeName.equals("restaurant_type")) {
				
				restaurantInfoMap.put("restaurant_type", node.getTextContent());
				
			} else if (nodeName.equals("satisfaction")) {
				
				restaurantInfoMap.put("satisfaction", node.getTextContent());
				
			} else if (nodeName.equals("encrypted")) {
				
				restaurantInfoMap.put("encrypted", node.getTextContent());
				
			} else if (nodeName.equals("visitor_total_count")) {
				
				restaurantInfoMap.put("visitor_total_count", node.getTextContent());
				
			} else if (nodeName.equals("visitor_count")) {
				
				restaurantInfoMap.put("visitor_count", node.getTextContent());
				
			} else if (nodeName.equals("possessed_interior_total_coin")) {
				
				restaurantInfoMap.put("possessed_interior_total_coin", node.getTextContent());
				
			} else if (nodeName.equals("possessed_interior_total_candy")) {
				
				restaurantInfoMap.put("possessed_interior_total_candy", node.getTextContent());
				
			} else if (nodeName.equals("restaurant_grade")) {
				
				restaurantInfoMap.put("restaurant_grade", node.getTextContent());
				
			}
		}

		if(Integer.parseInt(restaurantInfoMap.get("encrypted")) == 1) {
			
			SEED seed = new SEED(); 
			
			coin = seed.decryption(restaurantInfoMap.get("coin"));
			cash = seed.decryption(restaurantInfoMap.get("cash"));
			experience = seed.decryption(restaurantInfoMap.get("experience"));
			
		} else {
			
			coin =restaurantInfoMap.get("coin");
			cash = restaurantInfoMap.get("cash");
			experience = restaurantInfoMap.get("experience");
		}
		
		
		RestaurantInfo restaurantInfo = new RestaurantInfo(
				Integer.parseInt(restaurantInfoMap.get("id")), 
				restaurantInfoMap.get("restaurant_name"), 
				Integer.parseInt(restaurantInfoMap.get("restaurant_type")),
				"000" + restaurantInfoMap.get("avatar_name_root"),
				Integer.parseInt(coin),
				Integer.parseInt(cash),
				Integer.parseInt(experience),
				Integer.parseInt(restaurantInfoMap.get("level")),
				Integer.parseInt(restaurantInfoMap.get("satisfaction")),
				Integer.parseInt(restaurantInfoMap.get("popularity")), 
				Integer.parseInt(restaurantInfoMap.get("encrypted")),
				Integer.parseInt(restaurantInfoMap.get("visitor_total_count")),
				Integer.parseInt(restaurantInfoMap.get("visitor_count")),
				Integer.parseInt(restaurantInfoMap.get("possessed_interior_total_coin")),
				Integer.parseInt(restaurantInfoMap.get("possessed_interior_total_candy")),
				Integer.parseInt(restaurantInfoMap.get("restaurant_grade")));
		
		return restaurantInfo;
	}
	
	/**
	 * Parses the first restaurant element like getRestaurandInfoFromServer and also reads
	 * last_record_time, then copies that time and both visitor counts into the application before
	 * returning the record.
	 */
	public RestaurantInfo getMyRestaurandInfoFromServer() {
		
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		try {
			nodelist = (NodeList)xPath.evaluate("//restaurant", doc, XPathConstants.NODESET);
			childNodelist = nodelist.item(0).getChildNodes();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}
		
		String coin = "";
		String cash = "";
		String experience = "";
		
		Map<String, String> restaurantInfoMap = new HashMap<String, String>();
		
		for(int i = 0; i < childNodelist.getLength(); i++) {
			
			Node node = childNodelist.item(i);
			
			String nodeName = node.getNodeName();
			
			if(nodeName.equals("avatar_name_root")) {
				
				restaurantInfoMap.put("avatar_name_root", node.getTextContent());
				
			} else if (nodeName.equals("cash")) {
				
				restaurantInfoMap.put("cash", node.getTextContent());
				
			} else if (nodeName.equals("coin")) {
				
				restaurantInfoMap.put("coin", node.getTextContent());
				
			} else if (nodeName.equals("experience")) {
				
				restaurantInfoMap.put("experience", node.getTextContent());
				
			} else if (nodeName.equals("id")) {
				
				restaurantInfoMap.put("id", node.getTextContent());
			
			} else if (nodeName.equals("level")) {
				
				restaurantInfoMap.put("level", node.getTextContent());
				
			} else if (nodeName.equals("popularity")) {
				
				restaurantInfoMap.put("popularity", node.getTextContent());
				
			} else if (nodeName.equals("restaurant_name")) {
				
				String tempRestaurant_name = node.getTextContent();
				
				tempRestaurant_name = tempRestaurant_name.replace("<![CDATA[", "");
				tempRestaurant_name = tempRestaurant_name.replace("]]>", "");
				
				restaurantInfoMap.put("restaurant_name", tempRestaurant_name);
				
			} else if (nodeName.equals("restaurant_type")) {
				
				restaurantInfoMap.put("restaurant_type", node.getTextContent());
				
			} else if (nodeName.equals("satisfaction")) {
				
				restaurantInfoMap.put("satisfaction", node.getTextContent());
				
			} else if (nodeName.equals("last_record_time")) {
				
				// last_record_time stays raw text and is never parsed as a number.
				restaurantInfoMap.put("last_record_time", node.getTextContent());
			} else if (nodeName.equals("encrypted")) {
				
				restaurantInfoMap.put("encrypted", node.getTextContent());
				
			} else if (nodeName.equals("visitor_total_count")) {
				
				restaurantInfoMap.put("visitor_total_count", node.getTextContent());
				
			} else if (nodeName.equals("visitor_count")) {
				
				restaurantInfoMap.put("visitor_count", node.getTextContent());
				
			} else if (nodeName.equals("possessed_interior_total_coin")) {
				
				restaurantInfoMap.put("possessed_interior_total_coin", node.getTextContent());
				
			} else if (nodeName.equals("possessed_interior_total_candy")) {
				
				restaurantInfoMap.put("possessed_interior_total_candy", node.getTextContent());
				
			} else if (nodeName.equals("restaurant_grade")) {
				
				restaurantInfoMap.put("restaurant_grade", node.getTextContent());
				
			}
		}

		if(Integer.parseInt(restaurantInfoMap.get("encrypted")) == 1) {
			
			SEED seed = new SEED(); 
			
			coin = seed.decryption(restaurantInfoMap.get("coin"));
			cash = seed.decryption(restaurantInfoMap.get("cash"));
			experience = seed.decryption(restaurantInfoMap.get("experience"));
			
		} else {
			
			coin =restaurantInfoMap.get("coin");
			cash = restaurantInfoMap.get("cash");
			experience = restaurantInfoMap.get("experience");
		}
		
		
		RestaurantInfo restaurantInfo = new RestaurantInfo(
				Integer.parseInt(restaurantInfoMap.get("id")), 
				restaurantInfoMap.get("restaurant_name"), 
				Integer.parseInt(restaurantInfoMap.get("restaurant_type")),
				"000" + restaurantInfoMap.get("avatar_name_root"),
				Integer.parseInt(coin),
				Integer.parseInt(cash),
				Integer.parseInt(experience),
				Integer.parseInt(restaurantInfoMap.get("level")),
				Integer.parseInt(restaurantInfoMap.get("satisfaction")),
				Integer.parseInt(restaurantInfoMap.get("popularity")), 
				Integer.parseInt(restaurantInfoMap.get("encrypted")),
				Integer.parseInt(restaurantInfoMap.get("visitor_total_count")),
				Integer.parseInt(restaurantInfoMap.get("visitor_count")),
				Integer.parseInt(restaurantInfoMap.get("possessed_interior_total_coin")),
				Integer.parseInt(restaurantInfoMap.get("possessed_interior_total_candy")),
				Integer.parseInt(restaurantInfoMap.get("restaurant_grade")));
		// 일단 mGoldenMenuApplication에 넣어두자.
		mGoldenMenuApplication.setMyLastTimeStamp(restaurantInfoMap.get("last_record_time"));
		// These application updates run only after the RestaurantInfo was built, so a parse
		// failure above leaves the application's previous visitor values and timestamp in place.
		mGoldenMenuApplication.setVisitorTotalCount(Integer.valueOf(restaurantInfoMap.get("visitor_total_count")));
		mGoldenMenuApplication.setVisitorCount(Integer.valueOf(restaurantInfoMap.get("visitor_count")));

		return restaurantInfo;
	}
	
	/**
	 * @description 내 레스토랑 정보를 갱신하기 위한 함수(visitor count)
	 */
	public void getVisitorCountFromServer() {
		
		// Reads only visitor_total_count, visitor_count and last_record_time from the first
		// restaurant element and copies them into the application; no RestaurantInfo is built, so
		// the other restaurant fields need not be present.
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		try {
			nodelist = (NodeList)xPath.evaluate("//restaurant", doc, XPathConstants.NODESET);
			childNodelist = nodelist.item(0).getChildNodes();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return;
		}
		
		Map<String, String> restaurantInfoMap = new HashMap<String, String>();
		
		for(int i = 0; i < childNodelist.getLength(); i++) {
			
			Node node = childNodelist.item(i);
			
			String nodeName = node.getNodeName();
			
			 if (nodeName.equals("visitor_total_count")) {
				
				restaurantInfoMap.put("visitor_total_count", node.getTextContent());
				
			} else if (nodeName.equals("visitor_count")) {
				
				restaurantInfoMap.put("visitor_count", node.getTextContent());
				
			} else if (nodeName.equals("last_record_time")) {
				
				restaurantInfoMap.put("last_record_time", node.getTextContent());
			} 
		}
		
		// 일단 mGoldenMenuApplication에 넣어두자.
		mGoldenMenuApplication.setVisitorTotalCount(Integer.valueOf(restaurantInfoMap.get("visitor_total_count")));
		// Both counts must be numeric text; a missing count passes null to Integer.valueOf, which
		// throws NumberFormatException before the timestamp is set.
		mGoldenMenuApplication.setVisitorCount(Integer.valueOf(restaurantInfoMap.get("visitor_count")));
		mGoldenMenuApplication.setMyLastTimeStamp(restaurantInfoMap.get("last_record_time"));
	}

	//----------
	
	/**
	 * @descriptions 친구의 선물 정보를 받아온다.
	 * @return
	 */
	public ArrayList<FriendGiftElement> getFriendGiftInfoListFromServer() {
		
		// Returns null on XPath failure but an empty list when no friendGiftInfo element exists,
		// so the two outcomes can be told apart; otherwise one FriendGiftElement per element, in
		// document order.
		NodeList nodelist = null;
		
		try {
			nodelist = (NodeList)xPath.evaluate("//friendGiftInfo", doc, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}
		
		ArrayList<FriendGiftElement> FriendGiftElements = new ArrayList<FriendGiftElement>();
		
		for(int i = 0; i < nodelist.getLength(); i++) {
			
			// A fresh map per friendGiftInfo keeps one element's fields from carrying over into
			// the next.
			Map<String, String> friendGiftInfoMap = new HashMap<String, String>();
			
			NodeList childNodelist = nodelist.item(i).getChildNodes();
			
			for(int j = 0; j < childNodelist.getLength(); j++) {
				
				Node node = childNodelist.item(j);
				
				String nodeName = node.getNodeName();
				
				if(nodeName.equals("id")) {
					
					friendGiftInfoMap.put("id", node.getTextContent());
					
				} else if (nodeName.equals("level")) {
					
					friendGiftInfoMap.put("level", node.getTextContent());
					
				} else if (nodeName.equals("restaurant_name")) {
					
					String temp_restaurant_name = node.getTextContent();
					
					temp_restaurant_name = temp_restaurant_name.replace("<![CDATA[", "");
					temp_restaurant_name = temp_restaurant_name.replace("]]>", "");
					
					friendGiftInfoMap.put("restaurant_name", temp_restaurant_name);
				
				} else if (nodeName.equals("count")) {
					
					friendGiftInfoMap.put("count", node.getTextContent());
					
				} else if (nodeName.equals("total_count")) {
					
					friendGiftInfoMap.put("total_count", node.getTextContent());
					
				} 
				
				
			}
			
			// id, level, count and total_count must be numeric text; restaurant_name may be
			// absent, in which case the field is set to null.
			FriendGiftElement friendGiftElement = new FriendGiftElement();
			
			friendGiftElement.id =	Integer.parseInt(friendGiftInfoMap.get("id"));
			friendGiftElement.restaurant_name =	friendGiftInfoMap.get("restaurant_name");
			friendGiftElement.level	= Integer.parseInt(friendGiftInfoMap.get("level"));
			friendGiftElement.count = Integer.parseInt(friendGiftInfoMap.get("count"));
			friendGiftElement.total_count = Integer.parseInt(friendGiftInfoMap.get("total_count"));
			
			FriendGiftElements.add(friendGiftElement);
		}
		
		return FriendGiftElements;
	}
	
	//---------- visit Tip data 얻기 Start
	
	/**
	 * @description tip data를 읽어서 application에 등록하기
	 */
	public void registerForTipInfo(int restaurantId) {
		
		// Collects tip positions from every tip child of the first response element and registers
		// them for restaurantId in a single call at the end. Any exception along the way, such as
		// a non-numeric coordinate, is printed and skips that registration entirely, so a partial
		// tip list is never registered.
		ArrayList<TipElement> tipList = new ArrayList<TipElement>();
		
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		try {
			
			nodelist = (NodeList)xPath.evaluate("//response", doc, XPathConstants.NODESET);
			
			// Only direct children of the first response element are examined; a tip element
			// nested deeper is not found, since getChildNodes does not descend.
			childNodelist = nodelist.item(0).getChildNodes();
			
			for(int i = 0; i < childNodelist.getLength(); i++) {
				
				Node node = childNodelist.item(i);
				
				if(node.getNodeName().equals("tip")) {
					
					NodeList tipChildNodelist = childNodelist.item(i).getChildNodes(); 
						
					for(int j = 0; j < tipChildNodelist.getLength(); j++) {
						
						Node tipChildNode = tipChildNodelist.item(j);
						
						if(tipChildNode.getNodeName().equals("positions")) {
							
							// The positions text carries tip markup such as <tip x="3" y="5"/> as
							// plain characters, not as child elements, so it is taken apart with
							// string operations below.
							String tip_positions = tipChildNode.getTextContent();
							tip_positions = tip_positions.replace("<![CDATA[", "");
							tip_positions = tip_positions.replace("]]>", "");
							
							// Splitting on > yields one piece per tip tag: <tip x="3" y="5"/><tip
							// x="7" y="2"/> gives <tip x="3" y="5"/ and <tip x="7" y="2"/, and
							// trailing whitespace yields pieces that trim to empty and are skipped
							// by the next check.
							String[] tip_position = tip_positions.split(">");
							
							for(int k=0; k<tip_position.length; k++) {
								
								String temp_tip_position = tip_position[k].trim();
								if(temp_tip_position.equals("")) continue;
								// Stripping the prefix turns <tip x="3" y="5"/ into 3" y="5"/, so
								// the text before the first quote, 3, is the x value.
								temp_tip_position = temp_tip_position.replace("<tip x=\"", "");
								
								int x_length = temp_tip_position.indexOf("\"");
								String x_position = temp_tip_position.substring(0, x_length);
								
								
								// Removing 3" y=" leaves 5"/, and the text before its first quote,
								// 5, becomes y; String.replace removes every occurrence of that
								// fragment, not just the first.
								temp_tip_position = temp_tip_position.replace(x_position+"\" y=\"", "");
								
								int y_length = temp_tip_position.indexOf("\"");
								String y_position = temp_tip_position.substring(0, y_length);
								
								if(!tip_positions.equals("")) {
									
									TipElement tipElement = new TipElement();
									// Every position read here gets kind 3; x becomes column and y
									// becomes row, so the example yields column 3, row 5 and
									// column 7, row 2.
									tipElement.kind = 3;
									tipElement.column = Integer.parseInt(x_position);
									tipElement.row = Integer.parseInt(y_position);
									
									
									tipList.add(tipElement);
								}
							}
							
						}
						
					}
					
				}
				
			}
			
			// Registration happens once, after all tip children were read; when the response
			// element has no tip children, an empty list is still registered for restaurantId.
			mGoldenMenuApplication.addTipArrayList(restaurantId, tipList);
			
			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}
	
	//---------- visit Tip data 얻기 End
	
	
	//---------- visit Comment data 얻기 Start
	
	/**
	 * @description 방문자의 data 를 얻는 부분과 그 리스트
	 * @return
	 */
	public ArrayList<Map> getCommentInfo() {
		
		// Returns one raw string map per comment child of the first response element, in document
		// order; a map holds keys only for fields present in that comment, and every value stays a
		// string.
		ArrayList<Map> commentMap = new ArrayList<Map>();
		
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		try {
			
			nodelist = (NodeList)xPath.evaluate("//response", doc, XPathConstants.NODESET);
			
			childNodelist = nodelist.item(0).getChildNodes();
			
			for(int i = 0; i < childNodelist.getLength(); i++) {
				
				Node node = childNodelist.item(i);
				
				if(node.getNodeName().equals("comment")) {
					
					Map<String, String> commentInfoMap = new HashMap<String, String>();
					
					NodeList commentChildNodelist = childNodelist.item(i).getChildNodes(); 
						
					for(int j = 0; j < commentChildNodelist.getLength(); j++) {
						
						Node commentChildNode = commentChildNodelist.item(j);
						
						// The outer comment element wraps a child that is also named comment, and
						// that child holds the message text.
						if(commentChildNode.getNodeName().equals("comment")) {
							
							String comment = commentChildNode.getTextContent();
							comment = comment.replace("<![CDATA[", "");
							comment = comment.replace("]]>", "");
							
							commentInfoMap.put("comment", comment);
							
						} else if (commentChildNode.getNodeName().equals("comment_time")) {
							
							commentInfoMap.put("comment_time", commentChildNode.getTextContent());
							
						} else if (commentChildNode.getNodeName().equals("commenter_id")) {
							
							commentInfoMap.put("commenter_id", commentChildNode.getTextContent());
							
						} else if (commentChildNode.getNodeName().equals("id")) {
							
							commentInfoMap.put("id", commentChildNode.getTextContent());
							
						} else if (commentChildNode.getNodeName().equals("restaurant_id")) {
							
							commentInfoMap.put("restaurant_id", commentChildNode.getTextContent());
							
						} else if (commentChildNode.getNodeName().equals("restaurant_name")) {
							
							String restaurant_name = commentChildNode.getTextContent();
							restaurant_name = restaurant_name.replace("<![CDATA[", "");
							restaurant_name = restaurant_name.replace("]]>", "");
							
							commentInfoMap.put("restaurant_name", restaurant_name);
							
						} else if (commentChildNode.getNodeName().equals("avatar_name_root")) {
							commentInfoMap.put("avatar_name_root", commentChildNode.getTextContent());
						}
						
					}
					
					commentMap.add(commentInfoMap);
				}
				
			}
			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// On an exception the list built so far is returned, so it can hold fewer maps than the
		// response has comments, and it is empty when the response element itself is missing.
		return commentMap;
		
	}
	
	//---------- visit Comment data 얻기 End
	
	//---------- 내가 방문한 사항/ 친구가 방문한 사항 data 얻고 만들기 Start
	
	/**
	 * @description 내가 본 사항에 대한 전체 data를 얻어서, 사용할 정보를 모아 놓은 리스트 리턴 함수
	 * @return
	 */
	public ArrayList<Map> getTraceInfo() {
		
		// Follows the same pattern as getCommentInfo for trace children: one map per trace in
		// document order, values kept as strings, and additional_data stored verbatim without
		// marker removal.
		ArrayList<Map> traceMap = new ArrayList<Map>();
		
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		try {
			
			nodelist = (NodeList)xPath.evaluate("//response", doc, XPathConstants.NODESET);
			
			childNodelist = nodelist.item(0).getChildNodes();
			
			for(int i = 0; i < childNodelist.getLength(); i++) {
				
				Node node = childNodelist.item(i);
				
				if(node.getNodeName().equals("trace")) {
					
					Map<String, String> traceInfoMap = new HashMap<String, String>();
					
					NodeList traceChildNodelist = childNodelist.item(i).getChildNodes(); 
						
					for(int j = 0; j < traceChildNodelist.getLength(); j++) {
						
						Node traceChildNode = traceChildNodelist.item(j);
						
						if(traceChildNode.getNodeName().equals("additional_data")) {
							
							traceInfoMap.put("additional_data", traceChildNode.getTextContent());
							
						} else if (traceChildNode.getNodeName().equals("id")) {
							
							traceInfoMap.put("id", traceChildNode.getTextContent());
							
						} else if (traceChildNode.getNodeName().equals("restaurant_id")) {
							
							traceInfoMap.put("restaurant_id", traceChildNode.getTextContent());
							
						} else if (traceChildNode.getNodeName().equals("trace_type")) {
							
							traceInfoMap.put("trace_type", traceChildNode.getTextContent());
							
						} else if (traceChildNode.getNodeName().equals("visit_time")) {
							
							traceInfoMap.put("visit_time", traceChildNode.getTextContent());
							
						} else if (traceChildNode.getNodeName().equals("visitor_id")) {
							
							traceInfoMap.put("visitor_id", traceChildNode.getTextContent());
							
						} else if (traceChildNode.getNodeName().equals("restaurant_name")) {
							
							String restaurant_name = traceChildNode.getTextContent();
							restaurant_name = restaurant_name.replace("<![CDATA[", "");
							restaurant_name = restaurant_name.replace("]]>", "");
							
							traceInfoMap.put("restaurant_name", restaurant_name);
							
						} else if (traceChildNode.getNodeName().equals("avatar_name_root")) {
							traceInfoMap.put("avatar_name_root", traceChildNode.getTextContent());
						}
						
						
					}
					
					traceMap.add(traceInfoMap);
					
				}
				
			}
			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return traceMap;
	}
	
	//---------- 내가 방문한 사항 data 얻고 만들기 End
	
	
	//---------- 서버에 저장된 선물의 개수 Start

	/**
	 * @description Count gift data 가져오기
	 * @return
	 */
	public String getGiftCountFromServer() {
		
		// Returns the count child of the first gift_count element as text, or null when XPath
		// fails or that child is absent; with several count children the last one wins.
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		try {
			nodelist = (NodeList)xPath.evaluate("//gift_count", doc, XPathConstants.NODESET);
			childNodelist = nodelist.item(0).getChildNodes();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}
		
		String gift_count = null;
		
		for(int i = 0; i < childNodelist.getLength(); i++) {
			
			Node node = childNodelist.item(i);
			
			if (node.getNodeName().equals("count")) {
				
				gift_count = node.getTextContent();
				
			}
		}

		return gift_count;
	}
	
	//---------- 서버에 저장된 선물의 개수 End
	
	/**
	 * @description Count tip data 가져오기
	 * @return
	 */
	public String getTipCountFromServer() {
		
		// Same lookup as getGiftCountFromServer but under the tipCount element, with the same null
		// result when the count child is absent.
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		try {
			nodelist = (NodeList)xPath.evaluate("//tipCount", doc, XPathConstants.NODESET);
			childNodelist = nodelist.item(0).getChildNodes();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}
		
		String tip_count = null;
		
		for(int i = 0; i < childNodelist.getLength(); i++) {
			
			Node node = childNodelist.item(i);
			
			if (node.getNodeName().equals("count")) {
				
				tip_count = node.getTextContent();
			}
		}
		
		return tip_count;
	}
	
	
	//---------- Device Id data 서버에서 가져오기 Start
	
	public String getDeviceIdFromServer() {
		
		// Returns the device_id text of the first terminal element, or null when that child is
		// absent or XPath evaluation fails.
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		try {
			nodelist = (NodeList)xPath.evaluate("//terminal", doc, XPathConstants.NODESET);
			childNodelist = nodelist.item(0).getChildNodes();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}
		
		String device_id = null;
		
		for(int i = 0; i < childNodelist.getLength(); i++) {
			
			Node node = childNodelist.item(i);
			
			if (node.getNodeName().equals("device_id")) {
				
				device_id = node.getTextContent();
			}
		}
		
		return device_id;
	}
	
	//---------- Device Id data 서버에서 가져오기 End
	
	public String getAuthTokenFromServer() {
		
		// Reads the value child of the first setting element; with several value children the last
		// one wins, and null means no value child was found.
		NodeList nodelist = null;
		NodeList childNodelist = null;
		String auth_token = null;
		
		try {
			nodelist = (NodeList)xPath.evaluate("//setting", doc, XPathConstants.NODESET);			
			childNodelist = nodelist.item(0).getChildNodes();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}catch(NullPointerException ex){
			ex.printStackTrace();
			return null;
		}

		
		for(int i = 0; i < childNodelist.getLength(); i++) {
			
			Node node = childNodelist.item(i);
			
			if (node.getNodeName().equals("value")) {
				
				auth_token = node.getTextContent();
			}
		}
		
		return auth_token;
	}
	
	/**
	 * @description 서버에서 CookAchievement 가져오기
	 * @return
	 */
	public String getCookAchievementFromServer() {
		
		// Reads data_body, encrypted and restaurant_id from the first cookAchievement element,
		// decodes the body when encrypted is 1, stores a CookAchievementInfo and returns the same
		// body text that was stored; on XPath failure it returns null and stores nothing.
		NodeList nodelist = null;
		NodeList childNodelist = null;
		String device_id = null;
		String dec_device_id = null;
		int restaurant_id = 0;
		int encrypted = 0;
		
		try {
			
			nodelist = (NodeList)xPath.evaluate("//cookAchievement", doc, XPathConstants.NODESET);
			
			childNodelist = nodelist.item(0).getChildNodes();

			if(childNodelist == null) {
				
				return dec_device_id;
			}
			
		} catch (XPathExpressionException e) {
			
			e.printStackTrace();
			
			return dec_device_id;
		}
		
		
		for(int i = 0; i < childNodelist.getLength(); i++) {
			
			Node node = childNodelist.item(i);
			
			String nodeName = node.getNodeName();
			
			if (nodeName.equals("data_body")) {
				
				device_id = node.getTextContent();
				
			} else if (nodeName.equals("encrypted")) {
				
				encrypted = Integer.parseInt(node.getTextContent());
				
			} else if (nodeName.equals("restaurant_id")) {
				
				restaurant_id = Integer.parseInt(node.getTextContent());
			}
		}
		
		// Both branches store the same kind of record; they differ only in whether the body went
		// through SEED first, and the flag value is passed on unchanged either way.
		if(encrypted == 1) {
			
			SEED seed = new SEED(); 
			
			dec_device_id = seed.decryption(device_id);
			
			CookAchievementInfo cookAchievementInfo = new CookAchievementInfo(restaurant_id, encrypted, dec_device_id);
			CookAchievementInfo.putInfoToLocalDB(mGoldenMenuApplication.getApplicationContext(), cookAchievementInfo);
			
		} else {
			
			dec_device_id = device_id;

			CookAchievementInfo cookAchievementInfo = new CookAchievementInfo(restaurant_id, encrypted, device_id);
			CookAchievementInfo.putInfoToLocalDB(mGoldenMenuApplication.getApplicationContext(), cookAchievementInfo);
			
		}
		
		return dec_device_id;
	}
	
	/**
	 * Returns the game_center_id text under the first sk_sns element, or null when that child is
	 * absent or XPath evaluation fails.
	 */
	public String getGameCenterIdFromServer() {
		
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		try {
			nodelist = (NodeList)xPath.evaluate("//sk_sns", doc, XPathConstants.NODESET);			
			childNodelist = nodelist.item(0).getChildNodes();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}
		
		String game_center_id = null;
		
		for(int i = 0; i < childNodelist.getLength(); i++) {
			
			Node node = childNodelist.item(i);
			
			if (node.getNodeName().equals("game_center_id")) {
				
				game_center_id = node.getTextContent();
			}
		}
		
		return game_center_id;
	}
	
	/**
	 * @description 현재 서버 시간 가져오기
	 * @return
	 */
	public String getCurrentTimeFromServer() {
		
		// Returns the server time as raw text, or null when it cannot be found; the string is not
		// parsed here.
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		try {
			
			// //currentTime matches both an outer currentTime element and any currentTime inside
			// it; item(0) is the outer one in document order, and the loop then reads its nested
			// currentTime child, so a single childless currentTime element yields null.
			nodelist = (NodeList)xPath.evaluate("//currentTime", doc, XPathConstants.NODESET);
			
			childNodelist = nodelist.item(0).getChildNodes();

		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}
		
		String current_time = null;
		
		for(int i = 0; i < childNodelist.getLength(); i++) {
			
			Node node = childNodelist.item(i);
			
			if (node.getNodeName().equals("currentTime")) {
				
				current_time = node.getTextContent();
			}
		}
		
		return current_time;
	}
	
	/**
	 * @descriptions 서버에서 공지사항에 대한 정보를 가져온다.
	 * @return
	 */
	public Map<String, String> getNoticeInfoFromServer() {
		
		// Merges every notice element into one map: a later notice overwrites earlier values key
		// by key, and a key absent from the later notice keeps its earlier value. Returns null on
		// XPath failure and an empty map when no notice exists.
		NodeList nodelist = null;
		
		try {
			nodelist = (NodeList)xPath.evaluate("//notice", doc, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}
		
		Map<String, String> noticeInfoMap = new HashMap<String, String>();
		
		for(int i = 0; i < nodelist.getLength(); i++) {
			
			NodeList childNodelist = nodelist.item(i).getChildNodes();
			
			for(int j = 0; j < childNodelist.getLength(); j++) {
				
				Node node = childNodelist.item(j);
				
				String nodeName = node.getNodeName();
				
				if(nodeName.equals("force")) {
					
					noticeInfoMap.put("force", node.getTextContent());
					
				} else if (nodeName.equals("message_body")) {
					
					noticeInfoMap.put("message_body", node.getTextContent());
					
				} else if (nodeName.equals("type")) {
					
					noticeInfoMap.put("type", node.getTextContent());
				
				} else if (nodeName.equals("version_glo")) {
					
					// The version_glo element is stored under the shorter key version.
					noticeInfoMap.put("version", node.getTextContent());
					
				} 
				
			}

		}
		
		return noticeInfoMap;
	}
	
	//--------------- 예전 데이터 가져올 때 사용하는 API Start
	public RestaurantInfo getPreviousRestaurandInfoFromServer() {
		
		// Builds a RestaurantInfo from only id, name, type, avatar, level, satisfaction and
		// popularity; nothing is decrypted, and the record is neither stored nor copied into the
		// application.
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		try {
			nodelist = (NodeList)xPath.evaluate("//restaurant", doc, XPathConstants.NODESET);
			childNodelist = nodelist.item(0).getChildNodes();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return null;
		}
		
		Map<String, String> restaurantInfoMap = new HashMap<String, String>();
		
		for(int i = 0; i < childNodelist.getLength(); i++) {
			
			Node node = childNodelist.item(i);
			
			String nodeName = node.getNodeName();
			
			if(nodeName.equals("avatar_name_root")) {
				
				restaurantInfoMap.put("avatar_name_root", node.getTextContent());
				
			} else if (nodeName.equals("id")) {
				
				restaurantInfoMap.put("id", node.getTextContent());
			
			} else if (nodeName.equals("level")) {
				
				restaurantInfoMap.put("level", node.getTextContent());
				
			} else if (nodeName.equals("popularity")) {
				
				restaurantInfoMap.put("popularity", node.getTextContent());
				
			} else if (nodeName.equals("restaurant_name")) {
				
				String tempRestaurant_name = node.getTextContent();
				
				tempRestaurant_name = tempRestaurant_name.replace("<![CDATA[", "");
				tempRestaurant_name = tempRestaurant_name.replace("]]>", "");
				
				restaurantInfoMap.put("restaurant_name", tempRestaurant_name);
				
			} else if (nodeName.equals("restaurant_type")) {
				
				restaurantInfoMap.put("restaurant_type", node.getTextContent());
				
			} else if (nodeName.equals("satisfaction")) {
				
				restaurantInfoMap.put("satisfaction", node.getTextContent());
				
			} else if (nodeName.equals("last_record_time")) {
				
				restaurantInfoMap.put("last_record_time", node.getTextContent());
			}
		}
		
		// Zero fills every position this parse does not read (balances, encryption flag, visitor
		// counts, interior totals and grade), while the avatar still gets the 000 prefix as in the
		// other restaurant parses.
		RestaurantInfo restaurantInfo = new RestaurantInfo(
				Integer.parseInt(restaurantInfoMap.get("id")), 
				restaurantInfoMap.get("restaurant_name"), 
				Integer.parseInt(restaurantInfoMap.get("restaurant_type")),
				"000" + restaurantInfoMap.get("avatar_name_root"),
				0,	
				0,
				0,
				Integer.parseInt(restaurantInfoMap.get("level")),
				Integer.parseInt(restaurantInfoMap.get("satisfaction")),
				Integer.parseInt(restaurantInfoMap.get("popularity")), 
				0,
				0,
				0,
				0,
				0,
				0);
		
		
		
		return restaurantInfo;
	}
	
	/**
	 * @description 예전 GmContext를 가져오는 함수.
	 * @return
	 */
	public String getPreviousGmContextFromServer() {
		
		// Queries gm_context with an underscore, a different element name from the gmContext read
		// by getGmContextFromServer, and returns its body with no decryption or storage; the empty
		// string means XPath failed or no context_body child existed.
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		try {
			
			// gmContext를 얻는다.
			nodelist = (NodeList)xPath.evaluate("//gm_context", doc, XPathConstants.NODESET);
			
			childNodelist = nodelist.item(0).getChildNodes();
			
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			return "";
		}
		
		String context = "";
		
		for(int i = 0; i < childNodelist.getLength(); i++) {
			
			Node node = childNodelist.item(i);
			
			if (node.getNodeName().equals("context_body")) {
				
				context = node.getTextContent();
				
				context = context.replace("<![CDATA[", "");
				context = context.replace("]]>", "");
			}
		}
		
		return context;
	}
	
	/**
	 * @description CookAchievement 가져오기
	 * @return
	 */
	public String getPreviousCookAchievementFromServer() {
		
		// Reads data_body under the first cook_achievement element and returns it as is: no
		// decryption, no local DB write, and null when that child is absent or XPath evaluation
		// fails.
		NodeList nodelist = null;
		NodeList childNodelist = null;
		
		try {
			
			nodelist = (NodeList)xPath.evaluate("//cook_achievement", doc, XPathConstants.NODESET);
			
			childNodelist = nodelist.item(0).getChildNodes();

			if(childNodelist == null) {
				
				return null;
			}
			
		} catch (XPathExpressionException e) {
			
			e.printStackTrace();
			
			return null;
		}
		
		String data = null;
		
		for(int i = 0; i < childNodelist.getLength(); i++) {
			
			Node node = childNodelist.item(i);
			
			if (node.getNodeName().equals("data_body")) {
				
				data = node.getTextContent();
			} 
		}
		
		return data;
	}
	
	//--------------- 예전 데이터 가져올 때 사용하는 API End
}
