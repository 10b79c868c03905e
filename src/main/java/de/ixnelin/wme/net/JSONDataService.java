package de.ixnelin.wme.net;

import de.ixnelin.wme.business.Comment;
import de.ixnelin.wme.business.GeoFrame;
import de.ixnelin.wme.business.ImageInfo;
import de.ixnelin.wme.business.Rating;
import de.ixnelin.wme.business.SortCriteria;
import de.ixnelin.wme.business.Tag;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>JSONDataService extends {@link DataService} to provide an implementation which delivers
 * server results in the JSON format.</p>
 * 
 */
public class JSONDataService extends DataService
{
	// (Singleton) instance
	private static JSONDataService instance;

	/**
	 * This private constructor reads out the properties which were set up
	 * in the {@link DataService} class earlier. 
	 * @throws IOException - if there is an error with opening the file
	 * or retrieving information from it.
	 */
    private JSONDataService() throws IOException
    {
    	super();
    	
    	baseURL = "http://" + props.getProperty("server") + ":" + props.getProperty("port") + "/";
    	apiKey = props.getProperty("apiKey");
    }
    
    /**
     * Returns the one instance of JSONDataService, or creates one if not yet present.
     * @return the instance of JSONDataService to be used by all other classes.
     * @throws IOException - if there is an error with opening the file
	 * or retrieving information from it. 
     */
    public static synchronized JSONDataService getInstance() throws IOException
    {
    	if(instance == null)
    	{
    		instance = new JSONDataService();
    	}
    	return instance;
    }

    /**
	 * Requests information for a single photo and returns a set of all info
     * on this photo as an {@link ImageInfo} object. This information includes:
     * list of ratings
     * list of comments
     * list of tags on photo
     * technical details of photo (i.e. aperture, exposure, ...)
     * identifier of photo
     * title, description, tags
     * size
     * @param   imageId - the id of the photo to be found
     * @return  a fully loaded ImageInfo object, containing all information on the photo,
     * or null if the server returned an empty response
     * @throws  UnexpectedResponseException - if there has been an
	 * unexpected response from the server.
	 * @throws IOException - will be thrown if there is an error with opening
	 * or reading from the stream / if the server operation has timed out.
     */
	@Override
	public ImageInfo requestSingleImageInfo(String imageId) throws ClientProtocolException,
			IOException, UnexpectedResponseException
	{
		// Construct request
		HttpGet get = new HttpGet(baseURL + "photos?id=" + imageId + "&format=json&"
							+ "apiKey=" + apiKey);
		get.addHeader("Content-type", "application/json");
		get.addHeader("Accept", "application/json");

		String jsonEntityAsString = getResponseAsString(get);
		
		ImageInfo info = null;
		
		if("".equals(jsonEntityAsString))
		{
			return info;
		}
		
		try
		{
			JSONObject json = new JSONObject(jsonEntityAsString);
			if(json.getJSONArray("photos").length() != 1)
			{
				throw new UnexpectedResponseException("No or more than one image found for id " + imageId);
			}
			JSONObject photo = ((JSONObject)json.getJSONArray("photos").get(0)).getJSONObject("photo");
			info = retrieveInfoFromJSON(photo);
		}
		// If anything while processing the returned JSON goes wrong, this is a problem
		// of our server's reply.
		catch(JSONException ex)
		{
			throw new UnexpectedResponseException(ex.getMessage());
		}
				
		return info;	
	}

	/**
	 * <p>Creates a new {@link ImageInfo} object, filled with the information found
	 * in the given JSONObject. Missing fields keep their default values.</p>
	 * 
	 * @param photo the JSONObject describing a photo as returned from the server.
	 * @return an {@link ImageInfo} object filled with the given information.
	 * @throws IOException - if there was a problem with retrieving user information
	 * @throws ClientProtocolException 
	 * @throws UnexpectedResponseException 
	 */
    private ImageInfo retrieveInfoFromJSON(JSONObject photo) throws ClientProtocolException,
    															IOException, UnexpectedResponseException
	{
    	ImageInfo info = new ImageInfo();
    	
    	// Collections start out empty
		List<Tag> tags = new ArrayList<Tag>();
		List<Comment> comments = new ArrayList<Comment>();
		List<Rating> ratings = new ArrayList<Rating>();

		// Fields missing in the reply keep their initial value
		boolean noLoc = false;
		String aperture = null;
		try
		{
			aperture = photo.getString("aperture");
		}
		catch(JSONException ex)
		{
			// Cannot retrieve aperture. Keep aperture null
		}

		String author_id = null;
		try
		{
			author_id = photo.getString("author");
		}
		catch(JSONException ex)
		{
			// Cannot retrieve author_id. Keep author_id null
		}
		
		String id = null;
		try
		{
			id = photo.getString("id");
		}
		catch(JSONException ex)
		{
			// Cannot retrieve id. Keep id null
		}

		String title = null;
		try
		{
			title = photo.getString("title");
		}
		catch(JSONException ex)
		{
			// Cannot retrieve title. Keep title null
		}
		
		String created = null;
		try
		{
			// Timestamps are delivered in seconds, convert them to milliseconds
			created = photo.getString("created") + "000";
		}
		catch(JSONException ex)
		{
			// Cannot retrieve created. Keep created null
		}

		int width = 0;
		try
		{
			width = photo.getInt("width");
		}
		catch(JSONException ex)
		{
			// Cannot retrieve width. Keep width 0
		}
		
		int height = 0;
		try
		{
			height = photo.getInt("height");
		}
		catch(JSONException ex)
		{
			// Cannot retrieve height. Keep height 0
		}

		double geo_lat = 0;
		try
		{
			geo_lat = photo.getDouble("geo_lat");
		}
		catch(JSONException ex)
		{
			// Latitude and longitude have to be retrieved as a pair
			noLoc = true;
		}

		double geo_long = 0;
		try
		{
			geo_long = photo.getDouble("geo_long");
		}
		catch(JSONException ex)
		{
			// Latitude and longitude have to be retrieved as a pair
			noLoc = true;
		}

		
		String exposuretime = null;
		try
		{
			exposuretime = photo.getString("exposuretime");
		}
		catch(JSONException ex)
		{
			// Cannot retrieve exposure. Keep exposure null
		}

		String focallength = null;
		try
		{
			focallength = photo.getString("focallength");
		}
		catch(JSONException ex)
		{
			// Cannot retrieve focal length. Keep focal length null
		}

		int views = 0;
		try
		{
			views = photo.getInt("views");
		}
		catch(JSONException ex)
		{
			// Cannot retrieve views. Keep views 0
		}
		
		String description = null;
		try
		{
			description = photo.getString("description");
		}
		catch(JSONException ex)
		{
			// Cannot retrieve description. Keep description null
		}

		// Prepare comments
		JSONArray commentsArr = null;
		try
		{
			commentsArr = photo.getJSONArray("comments");
		}
		catch(JSONException ex)
		{
			// Cannot retrieve comments. Keep comments null
		}
		if(commentsArr != null)
		{
			for(int i = 0; i < commentsArr.length(); i++)
			{
				JSONObject comm;
				try
				{
					comm = commentsArr.getJSONObject(i).getJSONObject("comment");
				}
				catch(JSONException ex)
				{
					// If one comment is not accessible skip over this comment alone
					continue;
				}
				Comment comment = new Comment();
				comment.setComment(comm.optString("comment_text"));
				comment.setAuthor(getUserById(comm.optString("user_id")));
				GregorianCalendar comCreated = new GregorianCalendar();
				try
				{
					comCreated.setTimeInMillis(Long.parseLong(comm.optString("created")));					
				}
				catch(NumberFormatException ex)
				{
					comCreated.setTimeInMillis(0);
				}
				comment.setCreated(comCreated);
				comment.setId(comm.optString("id"));
				comment.setImageId(comm.optString("photo_id"));
				comment.setTitle(comm.optString("title"));
				
				comments.add(comment);
			}			
		}

		// Prepare ratings
		JSONArray ratingsArr = null;
		try
		{
			ratingsArr = photo.getJSONArray("ratings");
		}
		catch(JSONException ex)
		{
			// Cannot retrieve ratings. Keep ratings null
		}
		if(ratingsArr != null)
		{
			for(int i = 0; i < ratingsArr.length(); i++)
			{
				JSONObject rat;
				try
				{
					rat = ratingsArr.getJSONObject(i).getJSONObject("rating");
				}
				catch(JSONException ex)
				{
					// If one rating is not accessible skip over this rating alone
					continue;
				}
				Rating rating = new Rating();
				rating.setId(rat.optString("id"));
				rating.setImageId(rat.optString("photo_id"));
				rating.setSubmitter(getUserById(rat.optString("user_id")));
				try
				{
					rating.setValue(Integer.parseInt(rat.optString("value")));
				}
				catch(NumberFormatException ex)
				{
					rating.setValue(0);
				}
				
				ratings.add(rating);
			}			
		}
		
		// Prepare tags
		JSONArray tagsArr = null;
		try
		{
			tagsArr= photo.getJSONArray("tags");
		}
		catch(JSONException ex)
		{
			// Cannot retrieve tags. Keep tags null
		}
		if(tagsArr != null)
		{
			for(int i = 0; i < tagsArr.length(); i++)
			{
				JSONObject t;
				try
				{
					t = tagsArr.getJSONObject(i).getJSONObject("tag");
				}
				catch(JSONException ex)
				{
					// If one tag is not accessible skip over this tag alone
					continue;
				}
				Tag tag = new Tag();
				tag.setId(t.optString("id"));
				tag.setImageId(t.optString("photo_id"));
				tag.setText(t.optString("tag_name"));
				
				tags.add(tag);
			}			
		}
		info.setAperture(aperture);
		info.setAuthor(getUserById(author_id));
		info.setComments(comments);
		
		GregorianCalendar date = new GregorianCalendar();
		try
		{
			date.setTimeInMillis(Long.parseLong(created));					
		}
		catch(NumberFormatException ex)
		{
			date.setTimeInMillis(0);
		}
		info.setCreationDate(date);
		info.setDescription(description);
		info.setExposure(exposuretime);
		info.setFocalLength(focallength);
		info.setHeight(height);
		info.setId(id);
		info.setRatings(ratings);
		info.setTags(tags);
		info.setTitle(title);
		info.setViews(views);
		info.setWidth(width);
		if(noLoc)
		{
			info.setLocation(null);
		}
		else
		{
			info.setLocation(geo_lat, geo_long);
		}
		return info;
	}

	/**
     * Requests information for a single photo and returns the set of comments
     * on this photo within an {@link ImageInfo} object. 
     * @param   id - the id of the photo to be found
     * @return  a list of found Comments, empty if the server knows no such photo
	 * @throws  UnexpectedResponseException - if there has been an
	 * unexpected response from the server.
	 * @throws IOException - will be thrown if there is an error with opening
	 * or reading from the stream / if the server operation has timed out.
     */
	@Override
	public List<Comment> requestImageComments(String id) throws ClientProtocolException,
			IOException, UnexpectedResponseException {
		ImageInfo info = requestSingleImageInfo(id);
		return info == null ? new ArrayList<Comment>() : info.getComments();
	}

	/**
     * Requests information for a single photo and returns a set of all ratings
     * on this photo within an {@link ImageInfo} object. 
     * @param   imageId - the id of the photo to be found
     * @return  a list of found ratings, empty if the server knows no such photo
	 * @throws  UnexpectedResponseException - if there has been an
	 * unexpected response from the server.
	 * @throws IOException - will be thrown if there is an error with opening
	 * or reading from the stream / if the server operation has timed out.
     */
	@Override
	public List<Rating> requestImageRatings(String imageId) throws ClientProtocolException,
			IOException, UnexpectedResponseException {
		ImageInfo info = requestSingleImageInfo(imageId);
		return info == null ? new ArrayList<Rating>() : info.getRatings();
	}
	
	/**
     * Requests information for a set of photos which match the given criteria.
     * Every photo is returned in an {@link ImageInfo} object, grouped together
     * within a list.
     * @param tags - if non-null only photos with these tags will be returned
     * @param frame - if non-null only photos within this location bounding box will be returned
     * @param sortCriteria - a value to describe how the resulting list is to be ordered.
     * @param search - the raw search string
     * @param offset - delivering a subset of the generated result list starting from this index
     * @param limit - the maximum number of results to be returned in the result list.
     * @return  a List containing ImageInfo's for each photo which matches the given criteria.
	 * @throws  UnexpectedResponseException - if there has been an
	 * unexpected response from the server.
	 * @throws ClientProtocolException - if an HTTP protocol error occurred
	 * @throws IOException - will be thrown if there is an error with opening
	 * or reading from the stream / if the server operation has timed out.
     */
	@Override
	public List<ImageInfo> requestSearchResultImageInfo(List<String> tags,
										GeoFrame frame, SortCriteria sortCriteria, String search,
										int offset, int limit)
													throws ClientProtocolException, IOException,
																	UnexpectedResponseException
	{
		StringBuilder url;

		url = new StringBuilder();
		url.append(baseURL + "photos?");

		if(tags != null)
		{
			url.append("tags=" + getCSVFromTagList(tags) + "&");
		}
		
		if(frame != null)
		{
			url.append("geoFrame=" + frame.getMinLatitude() + "," + frame.getMinLongitude()
						+ "," + frame.getMaxLatitude() + "," + frame.getMaxLongitude() + "&");
		}

		if(sortCriteria != null)
		{
			url.append("sortBy=" + sortCriteria.getParamValue() + "&");
		}
		
		if(search != null && !("".equals(search)))
		{
			url.append("searchTerm=" + URLEncoder.encode(search, "UTF-8") + "&");
		}

		// Offset values of < 0 are not valid / not allowed and therefore will
		// be ignored
		if(offset >= 0)
		{
			url.append("offset=" + offset + "&");
		}
		
		// If less than 1 photos are to be retrieved no photo can be added to
		// the result.
		if(limit > 0)
		{
			url.append("limit=" + limit + "&");
		}
		
		url.append("format=json&apiKey=" + apiKey);

		HttpGet get = new HttpGet(url.toString());
		get.addHeader("Content-type", "application/json");
		get.addHeader("Accept", "application/json");

		String result = getResponseAsString(get);

		if(result != null && !"".equals(result))
		{
			try
			{
				JSONArray photos = new JSONObject(result).getJSONArray("photos");
				List<ImageInfo> infoList = new ArrayList<ImageInfo>();
				for(int i = 0; i < photos.length(); i++)
				{
					infoList.add(retrieveInfoFromJSON(photos.getJSONObject(i).getJSONObject("photo")));
				}
				return infoList;
			}
			// If anything while processing the returned JSON goes wrong, this is a problem
			// of our server's reply.
			catch(JSONException ex)
			{
				throw new UnexpectedResponseException(ex.getMessage());
			}
		}
		else
		{
			return new ArrayList<ImageInfo>();
		}
	}
	
	/**
     * Retrieves a complete list of photo ids for a given user id (i.e. which
     * photos are authored by this user id).
     * @param userId - the user to be found
     * @return a list of ids of all photos authored by that user.
     */
	@Override
	public List<String> getPhotoIdsFromUser(String userId) throws
	ClientProtocolException, IOException, UnexpectedResponseException
	{
		HttpGet get = new HttpGet(baseURL + "photos?format=json&apiKey=" + apiKey);
		get.addHeader("Content-type", "application/json");
		get.addHeader("Accept", "application/json");
		
		String result = getResponseAsString(get);
		
		try
		{
			List<String> photoIds = new ArrayList<String>();
			JSONArray photos = new JSONObject(result).getJSONArray("photos");
			for(int i = 0; i < photos.length(); i++)
			{
				JSONObject photo = photos.getJSONObject(i).getJSONObject("photo");
				if(userId.equals(photo.optString("author")))
				{
					photoIds.add(photo.optString("id"));
				}
			}
			return photoIds;
		}
		catch(JSONException ex)
		{
			throw new UnexpectedResponseException(ex);
		}
	}
}
