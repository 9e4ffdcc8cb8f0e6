/*
 * Reads launcher configuration XML files from local paths with Android's pull parser and turns
 * each one into a single ConfigBean or a list of WallpaperThemeBean entries. Every public method
 * opens a FileInputStream and lets beginDocument skip to the root element and check its name. It
 * then walks the event stream, creating a bean on a given start tag and filling it from the text
 * of child elements by stepping one event forward. Any XmlPullParserException, IOException or
 * RuntimeException ends parsing early and returns whatever was built so far, which may be null.
 * The stream is closed whether parsing succeeds or fails, and no state is shared between calls.
 */
package com.free.launcher3d.utils;

import android.util.Xml;

import com.free.launcher3d.bean.ConfigBean;
import com.free.launcher3d.bean.WallpaperThemeBean;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every member is static, and each parse method keeps its parser and partial result in local
 * variables, so calls do not affect one another.
 */
public class XmlConfigParser {
	/**
	* 解析壁纸存放的配置文件
	* @param fileName 壁纸配置xml文件路径
	* @return
	*/
	public static ConfigBean parseWallpaperConfig(String fileName){
		// Both locals start as null so the catch blocks and the final return can hand back a
		// partial result; a file without a WallpaperConfig element yields null.
		InputStream is = null;
		ConfigBean wallpaperConfig = null;
		try {
			is = new FileInputStream(fileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			// On return the parser stands on the root start tag, so getEventType below yields
			// START_TAG and the loop sees the root first; the root name Config matches no branch
			// and is skipped.
			beginDocument(parser, "Config");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType){
					case XmlPullParser.START_DOCUMENT :
						break;
					case XmlPullParser.START_TAG :
						if(parser.getName().equals("WallpaperConfig")){
							// Each WallpaperConfig start tag replaces the bean, so with two such
							// elements only the fields read after the second one survive.
							wallpaperConfig = new ConfigBean();
						}else if(parser.getName().equals("prefix")){
							// Steps onto the TEXT event inside the child so getText returns its
							// content; the loop's own next() then lands on the child's end tag.
							// For an empty element such as <prefix/> the parser is already on the
							// END_TAG, getText gives null and the setter receives null.
							eventType = parser.next();
							wallpaperConfig.setPrefix(parser.getText());
						}else if(parser.getName().equals("page")){
							eventType = parser.next();
							// parseInt needs bare digits, so text like " 3" or an empty element
							// throws NumberFormatException, and the RuntimeException catch returns
							// the bean with only the fields set before it. A prefix, page or
							// version met before WallpaperConfig hits a null bean and ends parsing
							// the same way, returning null.
							wallpaperConfig.setPage(Integer.parseInt(parser.getText()));
						}else if(parser.getName().equals("version")){
							eventType = parser.next();
							wallpaperConfig.setVersion(Integer.parseInt(parser.getText()));
						}
						break;
					case XmlPullParser.END_TAG :
						parser.getName().equals("WallpaperConfig");
						break;
				}
				// Advancing here as well as inside the branches is what skips past a consumed text
				// event; without it the loop would handle the same event forever.
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// A missing file raises FileNotFoundException, which is an IOException and lands in
			// the next catch, so the caller gets null rather than an exception.
			return wallpaperConfig;
		} catch (IOException e) {
			return wallpaperConfig;
		} catch (RuntimeException e) {
			return wallpaperConfig;
		} finally {
			// is stays null when the FileInputStream constructor failed, so close is attempted
			// only on an opened stream; a failing close is printed and does not change the result.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return wallpaperConfig;
	}
	
	
	/**
	 * Calls next() until the first start tag or the end of the document, passing over whitespace
	 * and other non-tag events. It throws XmlPullParserException when there is no element at all
	 * or when the root's name differs from firstElementName, and each caller's catch then returns
	 * its still-null result. On success the parser's current event is the root START_TAG.
	 */
	static final void beginDocument(XmlPullParser parser, String firstElementName) throws XmlPullParserException,IOException{ 
		int type;
		while ((type=parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
		
		if(type != XmlPullParser.START_TAG){ 
			throw new XmlPullParserException("No start tag found");
		} 
		if (!parser.getName().equals(firstElementName)) {
			throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected " + firstElementName);
		} 
	}
	
	/**
	* 解析时钟存放的配置文件
	* @param fileName 时钟配置xml文件路径
	* @return
	*/
	public static ConfigBean parseClockConfig(String fileName){
		// Same flow as parseWallpaperConfig with ClockConfig as the element that creates the bean;
		// prefix, page or version elements met before it cause a NullPointerException that ends
		// parsing with a null result.
		InputStream is = null;
		ConfigBean clockConfig = null;
		try {
			is = new FileInputStream(fileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			beginDocument(parser, "Config");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType){
					case XmlPullParser.START_DOCUMENT :
						break;
					case XmlPullParser.START_TAG :
						if(parser.getName().equals("ClockConfig")){
							// Two ClockConfig elements in one file leave only the second bean,
							// since each start tag creates a new one.
							clockConfig = new ConfigBean();
						}else if(parser.getName().equals("prefix")){
							eventType = parser.next();
							clockConfig.setPrefix(parser.getText());
						}else if(parser.getName().equals("page")){
							eventType = parser.next();
							// Non-numeric page or version text throws NumberFormatException; the
							// bean comes back holding only the fields assigned before it.
							clockConfig.setPage(Integer.parseInt(parser.getText()));
						}else if(parser.getName().equals("version")){
							eventType = parser.next();
							clockConfig.setVersion(Integer.parseInt(parser.getText()));
						}
						break;
					case XmlPullParser.END_TAG :
						parser.getName().equals("ClockConfig");
						break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			return clockConfig;
		} catch (IOException e) {
			return clockConfig;
		} catch (RuntimeException e) {
			return clockConfig;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return clockConfig;
	}
	
	/**
	* 解析壁纸图标配置文件
	* @param fileName 壁纸图标配置xml文件路径
	* @return
	*/
	public static ConfigBean parseIconConfig(String fileName){
		// Mirrors the other config parsers with IconConfig creating the bean; the root must still
		// be Config, otherwise beginDocument throws and null is returned.
		InputStream is = null;
		ConfigBean iconConfig = null;
		try {
			is = new FileInputStream(fileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			beginDocument(parser, "Config");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType){
					case XmlPullParser.START_DOCUMENT :
						break;
					case XmlPullParser.START_TAG :
						if(parser.getName().equals("IconConfig")){
							iconConfig = new ConfigBean();
						}else if(parser.getName().equals("prefix")){
							eventType = parser.next();
							iconConfig.setPrefix(parser.getText());
						}else if(parser.getName().equals("page")){
							eventType = parser.next();
							iconConfig.setPage(Integer.parseInt(parser.getText()));
						}else if(parser.getName().equals("version")){
							eventType = parser.next();
							iconConfig.setVersion(Integer.parseInt(parser.getText()));
						}
						break;
					case XmlPullParser.END_TAG :
						parser.getName().equals("IconConfig");
						break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			return iconConfig;
		} catch (IOException e) {
			return iconConfig;
		} catch (RuntimeException e) {
			return iconConfig;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return iconConfig;
	}
	
	/**
	* 解析主题的配置文件
	* @param fileName 主题配置xml文件路径
	* @return
	*/
	public static ConfigBean parseThemeConfig(String fileName){
		// Theme variant of the same flow, where ThemeConfig creates the bean and the root must be
		// Config.
		InputStream is = null;
		ConfigBean themeConfig = null;
		try {
			is = new FileInputStream(fileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			beginDocument(parser, "Config");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch(eventType){
					case XmlPullParser.START_DOCUMENT :
						break;
					case XmlPullParser.START_TAG :
						if(parser.getName().equals("ThemeConfig")){
							themeConfig = new ConfigBean();
						}else if(parser.getName().equals("prefix")){
							eventType = parser.next();
							themeConfig.setPrefix(parser.getText());
						}else if(parser.getName().equals("page")){
							eventType = parser.next();
							themeConfig.setPage(Integer.parseInt(parser.getText()));
						}else if(parser.getName().equals("version")){
							eventType = parser.next();
							themeConfig.setVersion(Integer.parseInt(parser.getText()));
						}
						break;
					case XmlPullParser.END_TAG :
						parser.getName().equals("ThemeConfig");
						break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			return themeConfig;
		} catch (IOException e) {
			return themeConfig;
		} catch (RuntimeException e) {
			return themeConfig;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return themeConfig;
	}
	
	/**
	* 解析配置壁纸配置文件
	* @param fileName 配置文件路径
	* @return
	*/
	public static List<WallpaperThemeBean> parseWallpaperList(String fileName) {
		// The list is created on the root start tag, so it exists before any entry is added;
		// mWallpaperThemeBean holds the current entry between its start and end tags.
		InputStream is = null;
		List<WallpaperThemeBean> listWallpapers = null;
		WallpaperThemeBean mWallpaperThemeBean = null;
		try {
			is = new FileInputStream(fileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			beginDocument(parser, "Wallpapers");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag = null;
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						tag = parser.getName();
						// beginDocument has already required the root to be Wallpapers, so this
						// branch runs on the first loop pass; a nested Wallpapers element keeps
						// the existing list because of the null check.
						if(tag.equals("Wallpapers")){
							if (listWallpapers == null) {
								listWallpapers = new ArrayList<WallpaperThemeBean>();
							}
						}else if(tag.equals("Wallpaper") || tag.equals("Walpaper")){
							// Both spellings, Wallpaper and Walpaper, start an entry. The next
							// event must be the file name text; an empty element gives null text,
							// endsWith then throws, and parsing ends with the entries already
							// added.
							eventType = parser.next();
							// 使用小图版本的，因此要替换url
							mWallpaperThemeBean = new WallpaperThemeBean();
							String mWallpaperName;
							mWallpaperName= parser.getText();
							// Example: a.png.xs.jpg gives urLs a.png.s.jpg and urLOrigin a.png. A
							// name with any other ending leaves both URLs unset, but the entry is
							// still typed 0 and added.
							if(mWallpaperName.endsWith("png.xs.jpg")) {
								mWallpaperThemeBean.setUrLs(mWallpaperName
										.replace("png.xs.jpg", "png.s.jpg"));
								mWallpaperThemeBean.setUrLOrigin(mWallpaperName
										.replace("png.xs.jpg", "png"));
							}
							mWallpaperThemeBean.setType(0);
						}
						break;
					case XmlPullParser.END_TAG:
						tag = parser.getName();
						if (tag.equals("Wallpaper") || tag.equals("Walpaper")) {
							// Entries are stored only when their element closes, so a truncated
							// file throws before the open entry is added and that entry is
							// dropped.
							listWallpapers.add(mWallpaperThemeBean);
						}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			return listWallpapers;
		} catch (IOException e) {
			return listWallpapers;
		} catch (RuntimeException e) {
			return listWallpapers;
		} finally {
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return listWallpapers;
	}
	
	/**
	* 解析时钟的配置文件
	* @param fileName 配置文件路径
	* @return
	*/
	public static List<WallpaperThemeBean> parseClockList(String fileName)
	{
		InputStream is = null;
		// Same roles as in parseWallpaperList: the list is created on the Clocks root, and the
		// bean holds one entry until its end tag.
		List<WallpaperThemeBean> mListClocks = null;
		WallpaperThemeBean mClockThemeBean = null;
		try{
			is = new FileInputStream(fileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is,"UTF-8");
			beginDocument(parser, "Clocks");
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				String tag = null;
				switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if(tag.equals("Clocks")){
						if(mListClocks == null)
							mListClocks = new ArrayList<WallpaperThemeBean>();
					}else if(tag.equals("Clock") || tag.equals("Clock")){
						eventType = parser.next();
						mClockThemeBean = new WallpaperThemeBean();
						String mClockName = parser.getText();
						// Example: c1.jpg keeps urLs c1.jpg and gets urLOrigin c1.apk.
						// String.replace swaps every occurrence, so c.jpg.jpg becomes c.apk.apk;
						// names with other endings leave both fields unset.
						if(mClockName.endsWith(".jpg")){
							mClockThemeBean.setUrLs(mClockName);//这个是图片名称
							mClockThemeBean.setUrLOrigin(mClockName.replace(".jpg", ".apk"));//保存的真实URL
						}else if(mClockName.endsWith(".png")){
							mClockThemeBean.setUrLs(mClockName);//这个是图片名称
							mClockThemeBean.setUrLOrigin(mClockName.replace(".png", ".apk"));//保存的真实URL
						}
						// Type 2 is set on every clock entry whatever its name ending.
						mClockThemeBean.setType(2);
					}
					break;
				case XmlPullParser.END_TAG:
					tag = parser.getName();
					if(tag.equals("Clock") || tag.equals("Clock")){
						// The clock entry is added on its end tag, after the text branch has
						// filled it.
						mListClocks.add(mClockThemeBean);
					}
				}
				eventType = parser.next();	
			}
		}catch(XmlPullParserException e){
			return mListClocks;
		}catch(IOException e){
			return mListClocks;
		}catch(RuntimeException e){
			return mListClocks;
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mListClocks;
	}
	
	/**
	* 解析图标的配置文件
	* @param fileName 图标配置文件路径
	* @return
	*/
	public static List<WallpaperThemeBean> parseIconList(String fileName)
	{
		InputStream is = null;
		// Same structure as parseClockList, with Icons as the required root and Icon as the entry
		// element.
		List<WallpaperThemeBean> mListIcons = null;
		WallpaperThemeBean mIconThemeBean = null;
		try{
			is = new FileInputStream(fileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is,"UTF-8");
			beginDocument(parser, "Icons");
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				String tag = null;
				switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if(tag.equals("Icons")){
						if(mListIcons == null)
							mListIcons = new ArrayList<WallpaperThemeBean>();
					}else if(tag.equals("Icon") || tag.equals("Icon")){
						eventType = parser.next();
						mIconThemeBean = new WallpaperThemeBean();
						String mIconName = parser.getText();
						// Example: star.png keeps urLs star.png and gets urLOrigin star.apk; a
						// name that is neither .jpg nor .png leaves both unset while the entry is
						// still typed 3 and added.
						if(mIconName.endsWith(".jpg")){
							mIconThemeBean.setUrLs(mIconName);//这个是图片名称
							mIconThemeBean.setUrLOrigin(mIconName.replace(".jpg", ".apk"));//保存的真实URL
						}else if(mIconName.endsWith(".png")){
							mIconThemeBean.setUrLs(mIconName);//这个是图片名称
							mIconThemeBean.setUrLOrigin(mIconName.replace(".png", ".apk"));//保存的真实URL
						}
						mIconThemeBean.setType(3);					}
					break;
				case XmlPullParser.END_TAG:
					tag = parser.getName();
					if(tag.equals("Icon") || tag.equals("Icon")){
						mListIcons.add(mIconThemeBean);
					}
				}
				eventType = parser.next();	
			}
		}catch(XmlPullParserException e){
			return mListIcons;
		}catch(IOException e){
			return mListIcons;
		}catch(RuntimeException e){
			return mListIcons;
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mListIcons;
	}
	
	/**
	* 解析主题的配置文件
	* @param fileName 配置文件路径
	* @return
	*/
	public static List<WallpaperThemeBean> parseThemeList(String fileName)
	{
		InputStream is = null;
		// mThemeBean collects child element values between a Theme start tag and its end tag,
		// where it is appended to the list created on the Themes root.
		List<WallpaperThemeBean> mListThemes = null;
		WallpaperThemeBean mThemeBean = null;
		try{
			is = new FileInputStream(fileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is,"UTF-8");
			beginDocument(parser, "Themes");
			int eventType = parser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				String tag = null;
				switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if(tag.equals("Themes")){
						if(mListThemes == null)
							mListThemes = new ArrayList<WallpaperThemeBean>();
					}else if(tag.equals("Theme")){
						// A fresh bean per Theme with type 4 as the default; a later type child
						// overrides it.
						mThemeBean = new WallpaperThemeBean();
						mThemeBean.setType(4);
					}else if(tag.equals("author")){
						// A child element met before any Theme start tag hits a null bean and ends
						// parsing with the themes collected so far. A repeated child overwrites
						// the earlier value, and unknown tags are ignored.
						eventType = parser.next();
						mThemeBean.setAuthor(parser.getText());
					}else if(tag.equals("date")){
						eventType = parser.next();
						mThemeBean.setDate(parser.getText());
					}else if(tag.equals("md5")){
						eventType = parser.next();
						mThemeBean.setMd5(parser.getText());
					}else if(tag.equals("title")){
						eventType = parser.next();
						mThemeBean.setTitle(parser.getText());
					}else if(tag.equals("description")){
						eventType = parser.next();
						mThemeBean.setDescription(parser.getText());
					}else if(tag.equals("type")){
						eventType = parser.next();
						// Non-numeric type or version text ends parsing, so the theme in progress
						// is never added.
						mThemeBean.setType(Integer.parseInt(parser.getText()));
					}else if(tag.equals("pre_01")){
						eventType = parser.next();
						mThemeBean.setPre_01(parser.getText());
					}else if(tag.equals("pre_02")){
						eventType = parser.next();
						mThemeBean.setPre_02(parser.getText());
					}else if(tag.equals("pre_03")){
						eventType = parser.next();
						mThemeBean.setPre_03(parser.getText());
					}else if(tag.equals("pre_04")){
						eventType = parser.next();
						mThemeBean.setPre_04(parser.getText());
					}else if(tag.equals("pre_05")){
						eventType = parser.next();
						mThemeBean.setPre_05(parser.getText());
					}else if(tag.equals("thumbnail")){
						eventType = parser.next();
						mThemeBean.setThumbnail(parser.getText());
					}else if(tag.equals("apk")){
						eventType = parser.next();
						// The apk child fills urLOrigin directly instead of deriving it from an
						// image name as the other list parsers do.
						mThemeBean.setUrLOrigin(parser.getText());
					}else if(tag.equals("size")){
						eventType = parser.next();
						mThemeBean.setSize(parser.getText());
					}else if(tag.equals("pkg")){
						eventType = parser.next();
						mThemeBean.setPkg(parser.getText());
					}else if(tag.equals("playurl")){
						eventType = parser.next();
						mThemeBean.setPlayurl(parser.getText());
					}else if(tag.equals("version")){
						eventType = parser.next();
						mThemeBean.setVersion(Integer.parseInt(parser.getText()));
					}
					break;
				case XmlPullParser.END_TAG:
					tag = parser.getName();
					if(tag.equals("Theme") || tag.equals("Theme")){
						// The finished theme is added here; a theme whose end tag is never reached
						// is not added.
						mListThemes.add(mThemeBean);
					}
				}
				eventType = parser.next();	
			}
		}catch(XmlPullParserException e){
			return mListThemes;
		}catch(IOException e){
			return mListThemes;
		}catch(RuntimeException e){
			return mListThemes;
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mListThemes;
	}
	/**
	* 解析配置壁纸配置文件
	* @param fileName 配置文件路径
	* @return
	*/
	public static List<WallpaperThemeBean> parseVideoWallpaperList(String fileName) {
		// Same flow as parseWallpaperList under the Wallpapers root, but each name maps to a video
		// URL instead of a resized image.
		InputStream is = null;
		List<WallpaperThemeBean> listWallpapers = null;
		WallpaperThemeBean mWallpaperThemeBean = null;
		try {
			is = new FileInputStream(fileName);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			beginDocument(parser, "Wallpapers");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag = null;
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						tag = parser.getName();
						if(tag.equals("Wallpapers")){
							if (listWallpapers == null) {
								listWallpapers = new ArrayList<WallpaperThemeBean>();
							}
						}else if(tag.equals("Wallpaper") || tag.equals("Walpaper")){
							eventType = parser.next();
							mWallpaperThemeBean = new WallpaperThemeBean();
							String mWallpaperName;
							mWallpaperName= parser.getText();
							// Example: v.jpg gives urLs v.jpg and urLOrigin v.mp4, and v.png
							// likewise gives v.mp4; other endings leave both unset.
							if(mWallpaperName.endsWith(".jpg")){
								mWallpaperThemeBean.setUrLs(mWallpaperName);
								mWallpaperThemeBean.setUrLOrigin(mWallpaperName.replace(".jpg", ".mp4"));
							}else if(mWallpaperName.endsWith(".png")){
								mWallpaperThemeBean.setUrLs(mWallpaperName);
								mWallpaperThemeBean.setUrLOrigin(mWallpaperName.replace(".png", ".mp4"));
							}
							// Type 1 is set on every entry from this list regardless of the name
							// ending.
							mWallpaperThemeBean.setType(1);
						}
						break;
					case XmlPullParser.END_TAG:
						tag = parser.getName();
						if (tag.equals("Wallpaper") || tag.equals("Walpaper")) {
							// Entries join the list on their end tag, so a parse error keeps only
							// the fully closed ones.
							listWallpapers.add(mWallpaperThemeBean);
						}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			return listWallpapers;
		} catch (IOException e) {
			return listWallpapers;
		} catch (RuntimeException e) {
			return listWallpapers;
		} finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return listWallpapers;
	}
}
