/*
 * Loads city records from one or more comma-separated text files once, when the singleton is first
 * built, into one shared vector, then serves them two ways. manageGraphics turns the cities inside
 * the current projection's corner box into OpenMap labels and dots sized by population and map
 * scale, and hands the list to the receiver. find_nearest_city and find_nearest_big_city scan the
 * same vector by great-circle distance. Both write each city's distance into that city's own
 * distance field, which compareTo then uses for ordering, so every caller shares those values.
 */
import com.bbn.openmap.graphicLoader.AbstractGraphicLoader;
import com.bbn.openmap.omGraphics.OMCircle;
import com.bbn.openmap.omGraphics.OMGraphicHandler;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.omGraphics.OMText;
import com.bbn.openmap.proj.Length;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.proj.coords.LatLonPoint;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * This is the CitiesLayer, which reads in a
 * file of location information, and displays it on the map.<P>
*/
public class CitiesLayer 
	extends AbstractGraphicLoader
{
  /**
   * Above 0 prints loading progress; above 1 also prints the city chosen by find_nearest_big_city;
   * above 2 also prints every candidate it considers.
   */
  public static int Debug_level=2;

  /**
   * Contained class that represents a city.  Implements Comparable for subsequent set sorting
   */
  class City implements Comparable<City> {
    public String name;
    public int population;
    public float lat;
    public float lon;
    /**
     * Scratch value in kilometres, overwritten by every nearest-city search; it is the only key
     * compareTo looks at.
     */
    protected int distance = 0;
   
    @Override
    public int compareTo(City c) {
      // Two cities at the same whole-kilometre distance compare as equal, so a TreeSet keeps only
      // the first of them.
      return distance-c.distance;
    }                                             
    public LatLonPoint getLatLonPoint() {
  	// Builds a fresh point from the stored degrees on each call.
  	return new LatLonPoint.Double(lat, lon);
    }												
  }
 
  /**
   * All the cities that need to be drawn.
   */
  Vector<City> cities = new Vector<City>();

  /**
   * Create the layer, using the files listed in the properties.
   * Open the files and read in the cities.
   */
  private CitiesLayer() {
      int file_count=0;
      try {
		// The property holds file names separated by commas; each is located and read in turn into
		// the same vector.
		StringTokenizer st=new StringTokenizer(EEWProperties.getCitiesFile(), ",");	// 逗号分隔的城市文件列表
		int city_count;
		while(st.hasMoreElements()) {	// 处理文件列表
			String file=st.nextToken();
			// msg is reused: first as the resolved path, then below as each line read.
			String msg=FileUtilities.findFile(FileUtilities.SearchDir.USERAPP, file);
			if(Debug_level>0) System.out.println("CitiesLayer reading " + msg);
			FileInputStream fstream = new FileInputStream(msg);
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			file_count++;
			int line_count=0;
			city_count=0;
			while ((msg = br.readLine()) != null)   // read in the lines, parse them up, and add each city to the city list.
			{
				line_count++;
				// A '#' anywhere skips the whole line, not just the text after it.
				if(msg.length()<5 || msg.indexOf("#")>=0) continue;	// 过短的行或注释
				City city = new City();
				StringTokenizer inString = new StringTokenizer(msg, ",");
				// Field layout: tokens 1, 2 and 4 are skipped, 3 is the name, 5 the integer
				// population, 6 latitude and 7 longitude. StringTokenizer merges consecutive
				// commas, so an empty field shifts every later position.
				inString.nextToken();
				inString.nextToken();
				city.name = inString.nextToken();
				inString.nextToken();
				city.population = Integer.parseInt(inString.nextToken());
				city.lat = Float.parseFloat(inString.nextToken());
				city.lon = Float.parseFloat(inString.nextToken());
				cities.add(city);
				city_count++; // number actually added
			}
			in.close();		// close file
			if(Debug_level>0) System.out.println("CitiesLayer file #"+file_count+" read "+line_count+" lines, cities="+city_count);
		}
	  }
      catch (Exception e) {
		  System.err.println("Error reading cities file: " + e.getMessage());
		  e.printStackTrace();
      }
	  if(Debug_level>0) System.out.println("CitiesLayer read "+file_count+" files, total cities="+cities.size()+"\n");
  }
  
  /**
   * 使用Initialization-on-demand方式创建单例，迟加载和线程安全，够优
   */
  private static class InstanceHolder {
    /**
     * Class initialization runs the constructor exactly once, on the first getInstance call.
     */
    static final CitiesLayer INSTANCE = new CitiesLayer();
  }
  
  /**
   * 仅此一个进出口
   */
  public static CitiesLayer getInstance() { return InstanceHolder.INSTANCE; }
  
  /** 管理显示图层 */
  public void manageGraphics()
	  {
		// A new list is built on every call, so the display always reflects only the current view.
		OMGraphicList omgl = new OMGraphicList();
		int k;
		Projection proj = getProjection();
		float scale = proj.getScale();
		LatLonPoint.Double ul = (LatLonPoint.Double)proj.getUpperLeft();
		LatLonPoint.Double lr = (LatLonPoint.Double)proj.getLowerRight();
		float min_p = 10.f;
		
		// Icon size grows with population and shrinks as the scale number grows. At scale 40000
		// the factor is 1: a city of 5000 gives max(5,10)=10, so sz=13. At scale 400000 the factor
		// is 0.1: 5000 people gives (int)1.0+3=4, too small for a label.
		float size_factor = 40000.f / scale;
		float max_font_size_icons = 25.f*EEWProperties.getHdpiFontSizeMultiplier();
		Color foreground=new Color(92,64,51);
		for (k=0; k < cities.size(); k++) {
			City city = cities.elementAt(k);
			// Strict comparisons, so a city lying exactly on the view's edge is not drawn.
			if(city.lat >= ul.getLatitude() || city.lon <= ul.getLongitude() || 
			   city.lat <= lr.getLatitude() || city.lon >= lr.getLongitude())
				continue;
			// population/1000 is integer division, and small towns are raised to the 10 floor
			// before scaling.
			int sz = (int)(size_factor*Math.max(city.population / 1000,min_p)) + 3;
			// Below scale 500000 every visible city gets at least a dot, even when too small for a
			// label.
			if(sz >= 6 || scale < 500000.f)	// 图标足够大 或 比例尺小于50万时，才显示
			{
				// 图标大小要考虑HDPI系数，下面也要考虑，否则图标交叉
				int font_size = Math.min((int)(sz * EEWProperties.getHdpiFontSizeMultiplier()), (int)max_font_size_icons);
				if(sz>=6){	// 图标足够大时才显示地名
			        OMText city_marker = new OMText(city.lat, city.lon,
			          5.f,
			          5.f,
			          city.name,
			          new Font("SansSerif", Font.PLAIN, font_size),
			          OMText.JUSTIFY_LEFT);
			        city_marker.setLinePaint(foreground);
			        omgl.add(city_marker);
			        }				
			        // 创建一个圆点
				    int radius=font_size/3;
				    OMCircle dot=new OMCircle(city.lat,city.lon,radius,radius);
					dot.setFillPaint(foreground);
				    dot.setLinePaint(foreground);
					omgl.add(dot);
			}
		}
		// With no receiver attached the built list is discarded.
		OMGraphicHandler g=getReceiver();
		if(g!=null)
			g.setList(omgl);
	}
  
  /**
   * Scan the stored cities to find the one closest to the lat/lon given.
   */
  public City find_nearest_city(LatLonPoint arg) {
	City min_city = new City();
	// Sentinel start; with an empty vector this blank City, whose name is null, is returned.
	min_city.distance = 500000; // initial distance in kilometers
	for (City c: cities) {
		// Ties keep the city seen first, because only a strictly smaller distance replaces the
		// current best.
		c.distance = (int) Length.KM.fromRadians(arg.distance(c.getLatLonPoint()));
		if (c.distance < min_city.distance) {
			min_city = c;
		}
	}
	return min_city;
  }
  
  /**
   * 在离arg最近的若干城市中找人口最多的一个；候选城市数量随arg与orig的距离而定。
   */
  public City find_nearest_big_city(LatLonPoint arg, LatLonPoint orig) {
	float dist_hi = 20.f;	// dist_hi = km per inc
	float dist_lo = 2;
	float max_dist = 500000.f;	// 初始500k
	int max_closest = 10;
	// Candidate count is the distance between the two points divided by 20, rounded, then clamped
	// to 2..10; a distance of 95 gives (int)(4.75+0.5)=5 candidates.
	int closest = (int)(SeismicUtils.get_distance(arg, orig)/dist_hi + 0.5);
	if(closest<dist_lo) closest=(int)dist_lo;
	else if(closest>max_closest) closest=max_closest;
    int pop_unit=1000;
	TreeSet<City> myset = new TreeSet<City>();
	City myCity = new City();
	myCity.distance=(int)max_dist;
	// The 500000 sentinel keeps last() from ever failing. When fewer real cities than closest
	// qualify, it stays in the set, carrying population 0 and a null name.
	myset.add(myCity);
	for (City c: cities) {
		// Integer division skips any city under 1000 people.
		if(c.population/pop_unit<=0) continue;	// 1千人以下直接忽略
		c.distance = (int) Length.KM.fromRadians(arg.distance(c.getLatLonPoint()));
		// Only cities nearer than the current farthest member enter. After an add, the farthest is
		// evicted once the set exceeds closest, keeping the nearest closest entries.
		if (c.distance < (((City)myset.last()).distance)) {
			myset.add(c);
			if (myset.size() > closest) {	// myset.size永远不可能为0，因为有作为参照的初始长度
				myset.remove(myset.last());
			} 
		}
    }
    int myPop_max=0;
	City bigCity = new City();
	bigCity.population=0;
	for (City c: myset) {
		if(Debug_level>2) System.out.println("CitiesLayer.find_nearest_big_city: considering "+c.name+" dist="+c.distance+" pop="+c.population);
		// The set iterates from nearest to farthest and the test is strict, so ties in population
		// go to the nearer city. If no candidate has people, the blank bigCity is returned.
		if (c.population > bigCity.population) bigCity=c;
    }
	if(Debug_level>1) System.out.println("CitiesLayer.find_nearest_big_city: returning "+bigCity.name+" dist="+bigCity.distance+" pop="+bigCity.population);
	return bigCity;
  }
  
 
}
