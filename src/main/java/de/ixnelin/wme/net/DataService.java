package de.ixnelin.wme.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;

import de.ixnelin.wme.business.Comment;
import de.ixnelin.wme.business.DuplicateUserException;
import de.ixnelin.wme.business.GeoFrame;
import de.ixnelin.wme.business.ImageFormat;
import de.ixnelin.wme.business.ImageInfo;
import de.ixnelin.wme.business.Rating;
import de.ixnelin.wme.business.SortCriteria;
import de.ixnelin.wme.business.User;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.UnsupportedCharsetException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is used to communicate with the back-end server via its REST interface.
 * 
 * IN PARTICULAR:
 * - support for GET requests (users, single images)
 * - support for PUT requests (creating users, uploading images, adding comments and ratings)
 * - support for POST requests (updating image data)
 * - support for DELETE requests (deleting users, images, comments and ratings)
 */
public abstract class DataService {
	
	protected String baseURL;
	protected String apiKey;
	
	// used to load host, port and API key
	protected Properties props;
	
	// there is one httpClient object per Service object, shared by all threads that use the service
	protected HttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());
	
	/**
	 * loads connection properties and sets "final" variables
	 * @throws IOException
	 */
	public DataService() throws IOException {
		props = new Properties();
		
		InputStream in = getClass().getResourceAsStream("connection.properties");
		try {
			props.load(in);
		} finally {
			in.close();
		}
		
		baseURL = 
			"http://" +
			props.getProperty("server") + ":" + 
			props.getProperty("port") +
			"/";
		
		apiKey = props.getProperty("apiKey");
		// Every answer is read whole as it arrives, so its connection goes back to the client's pool
		// for the next request, also after answers that are never read (deletes, updates).
		((DefaultHttpClient) client).addResponseInterceptor(new HttpResponseInterceptor() {
			public void process(HttpResponse response, HttpContext context) throws IOException {
				if (response.getEntity() != null) {
					response.setEntity(new BufferedHttpEntity(response.getEntity()));
				}
			}
		});
	}
	
	/**
	 * checks whether a user with the specified name exists - usual usecase: registration
	 * @param username
	 * @return true, if the user exists, else false
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws UnexpectedResponseException
	 */
	public boolean userExists(String username) throws ClientProtocolException, IOException, UnexpectedResponseException {
		boolean occured = false;
		
		if (username != null && !"".equals(username)) {
			HttpGet get = new HttpGet(new StringBuilder(baseURL).
				append("users?&format=json&apiKey=").
				append(this.apiKey).toString());
		
			get.addHeader("Content-type", "application/json");
			get.addHeader("Accept", "application/json");
			
			String jsonEntityAsString = getResponseAsString(get);

			try {	
				JSONObject jsonObj = new JSONObject(jsonEntityAsString);
				JSONArray users = jsonObj.getJSONArray("users");
				
				for (int i = 0; i < users.length(); i++) {
					final JSONObject tmpUser = users.getJSONObject(i);
					
					if (username.equals(tmpUser.getJSONObject("user").optString("username"))) {
						occured = true;
						break;
					}
				}

			} catch(JSONException e) {
				throw new UnexpectedResponseException(e.getMessage());
			}
		}
		
		return occured;
	}
	
	/**
	 * <b>login() is for client-side matching, so you should call userExists() before your request when trying to resolve login problems!</b> 
	 * @param username
	 * @param password
	 * @return User object with specified name and password or null if this user was not found on server (either both name and password are wrong or only one is correct)
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws UnexpectedResponseException
	 */
	public User login(String username, String password) throws ClientProtocolException, IOException, UnexpectedResponseException {
		HttpGet get = new HttpGet(new StringBuilder(baseURL).
				append("users?username=").
				append(URLEncoder.encode(String.valueOf(username), "UTF-8")).
				append("&format=json&apiKey=").
				append(this.apiKey).toString());

		String jsonEntityAsString = getResponseAsString(get);

		if ("".equals(jsonEntityAsString)) {
			// entity was empty
			return null;
		}
		
		JSONObject jsonObj = null;

		try {	
			jsonObj = new JSONObject(jsonEntityAsString);
		} catch(JSONException e) {
			throw new UnexpectedResponseException(e.getMessage());
		}
		
		try {
			jsonObj.getJSONArray("users");
			
			// multiple users were returned
			return null;
		} catch(JSONException e) {
			// no users array, so we seem to have a valid single json user
		}
		
		try {
			// the password is matched here, so it never goes into the request
			User user = getUserById(jsonObj.getJSONObject("user").optString("id"));
			return user != null && String.valueOf(password).equals(user.getPassword()) ? user : null;
		} catch(JSONException e) {
			throw new UnexpectedResponseException(e.getMessage());
		}
	}
	
	/**
	 * given an (HTTP-)GET request, this method tries to read the response from the server as a string
	 * @param get
	 * @return server response as string, null if the response has no entity
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	protected String getResponseAsString(HttpGet get) throws ClientProtocolException, IOException {
		HttpResponse response = client.execute(get);

		HttpEntity entity = response.getEntity();

		if (entity != null) {
			InputStream instream = entity.getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
			
			String line = "";
			StringBuilder entityString = new StringBuilder();

			while ((line = reader.readLine()) != null) {
				entityString.append(line);
			}

			instream.close();

			return entityString.toString();
		}
		
		return null;
	}
	
	/**
	 * returns a user for a userId if such a user exists
	 * @param userId
	 * @return user object if user is found, else null
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws UnexpectedResponseException
	 */
	public User getUserById(String userId) throws ClientProtocolException, IOException, UnexpectedResponseException {
		User user = null;
		JSONObject userJS = null;
		
		if ("".equals(userId) || userId == null) {
			return null;
		}
		
		HttpGet get = new HttpGet(new StringBuilder(baseURL).
			append("users?id=").
			append(userId).
			append("&format=json&apiKey=").
			append(this.apiKey).toString());
		
		get.addHeader("Content-type", "application/json");
		get.addHeader("Accept", "application/json");
		
		String jsonEntityAsString = getResponseAsString(get);

		if ("".equals(jsonEntityAsString)) {
			// entity was empty
			return null;
		}

		try {
			JSONObject response = new JSONObject(jsonEntityAsString);
			userJS = response.getJSONObject("user");
		} catch(JSONException e) {
			throw new UnexpectedResponseException(e.getMessage());
		}
		
		String id = userJS.optString("id");
		String username = userJS.optString("username");
		String password = userJS.optString("password");
		
		user = new User();
		user.setId(id);
		user.setPassword(password);
		user.setUsername(username);
		
		return user;
	}
	
	/**
	 * get all photoids of user with specified userid
	 * @param userId
	 * @return list of photoids of photos the user uploaded
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws UnexpectedResponseException
	 */
	public abstract List<String> getPhotoIdsFromUser(String userId) throws ClientProtocolException, IOException, UnexpectedResponseException;
	
	/**
	 * checks whether a user with the specified name exists in the list of all users
	 * @param username
	 * @return true, if the user exists, else false
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws UnexpectedResponseException
	 */
	protected boolean usernameExists(String username) throws ClientProtocolException, IOException, UnexpectedResponseException {
		JSONObject jsonObj = null;
		boolean occured = false;

		if (username != null) {
			HttpGet get = new HttpGet(new StringBuilder(baseURL).
				append("users?format=json&apiKey=").
				append(this.apiKey).toString());
			
			get.addHeader("Content-type", "application/json; charset=UTF-8");
			get.addHeader("Accept", "application/json");
			
			String jsonEntityAsString = getResponseAsString(get);

			try {	
				jsonObj = new JSONObject(jsonEntityAsString);

				JSONArray users = jsonObj.getJSONArray("users");
				for (int i = 0; i < users.length(); i++) {
					final JSONObject tmpUser = users.getJSONObject(i);
					
					if (username.equals(tmpUser.getJSONObject("user").optString("username"))) {
						occured = true;
						break;
					}
				}
			} catch(JSONException e) {
				throw new UnexpectedResponseException(e.getMessage());
			}
		}
		
		return occured;
	}
	
	/**
	 * creates a new account on the server
	 * <b>will be aborted if user already exists</b>
	 * @param username
	 * @param password
	 * @return the created user, null if the server did not accept the request
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws UnexpectedResponseException
	 */
	public User createUser(String username, String password) throws ClientProtocolException, IOException, UnexpectedResponseException, AssertionError, DuplicateUserException {
		if (username == null || username.length() < 3) {
			throw new AssertionError("Username must at least be 3 characters long");
		}
		if (password == null || password.length() < 3) {
			throw new AssertionError("Password must at least be 3 characters long");
		}
		
		if (userExists(username)) {
			throw new DuplicateUserException();
		}
		
		User user = null;

		HttpPut put = new HttpPut(new StringBuilder(baseURL).
			append("users?apiKey=").
			append(this.apiKey).toString());
		put.addHeader("Content-type", "text/xml; charset=UTF-8");
		put.addHeader("Accept", "text/xml");
		
		StringBuilder userXml = new StringBuilder();
		userXml.append("<user ");
		userXml.append("username=\"");
		userXml.append(escapeXml(username));
		userXml.append("\" ");
		userXml.append("password=\"");
		userXml.append(escapeXml(password));
		userXml.append("\"");
		userXml.append("/>");
		
		try {
			StringEntity user_entity = new StringEntity(userXml.toString(), "UTF-8");
			user_entity.setContentType("text/xml; charset=UTF-8");
			put.setEntity(user_entity);
		} catch (UnsupportedCharsetException e) {
			return user;
		}

		HttpResponse response = client.execute(put);

		if (response.getStatusLine().getStatusCode() == 200 || response.getStatusLine().getStatusCode() == 201) { 
			InputStream xmlStream = response.getEntity().getContent();
			user = getUserById(getUserIdFromUserXMLSnippet(xmlStream));	
		}
		
		return user;
	}
	
	/**
	 * escapes a value for use in XML text or attribute content (null becomes "null")
	 * @param value
	 * @return escaped value
	 */
	private static String escapeXml(String value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * handler class for getting userId from user XML snippet
	 */
	class UserSnippetHandler extends DefaultHandler {
		String id;
		
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			id = attributes.getValue("id");
		}
	}
	
	/**
	 * parses an XML InputStream for a "user" node, retrieves its id and returns it as String
	 * @param xmlStream
	 * @return id of the user
	 * @throws UnexpectedResponseException if the stream could not be parsed
	 */
	protected String getUserIdFromUserXMLSnippet(InputStream xmlStream) throws UnexpectedResponseException {
		SAXParser parser = null;
		SAXParserFactory fac = SAXParserFactory.newInstance();
		
		try {
			parser = fac.newSAXParser();
		} catch (ParserConfigurationException e) {
			throw new UnexpectedResponseException(e.getMessage());
		} catch (SAXException e) {
			throw new UnexpectedResponseException(e.getMessage());
		}
		
		UserSnippetHandler handler = new UserSnippetHandler();
		
		try {
			parser.parse(xmlStream, handler);
		} catch (SAXException e) {
			throw new UnexpectedResponseException(e.getMessage());
		} catch (IOException e) {
			throw new UnexpectedResponseException(e.getMessage());
		}
		
		return handler.id;
	}
	
	/**
	 * deletes the specified user (if exists)
	 * @param user
	 * @return true if successfully deleted, false if user could not be found or something else went wrong
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public boolean deleteUser(User user) throws ClientProtocolException, IOException {
		if (user == null) {
			return false;
		}
		return deleteUser(user.getId());
	}
	
	/**
	 * deletes user from server with specified id
	 * @param id
	 * @return true if successfully deleted, false otherwise
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public boolean deleteUser(String id) throws ClientProtocolException, IOException {
		HttpDelete delete = new HttpDelete(new StringBuilder(baseURL).
				append("users?id=").
				append(id).
				append("&apiKey=").
				append(this.apiKey).toString());
		
		HttpResponse response = client.execute(delete);
		
		// server sends 200 OK when delete was successful
		if (response.getStatusLine().getStatusCode() == 200) { 
			return true;
		}
		
		return false;
	}
	
	/**
	 * requests a single image in the given format from server
	 * @param imageId
	 * @param imageFormat
	 * @return Drawable of requested image
	 * @throws IOException
	 * @throws UnexpectedResponseException
	 */
	public Drawable requestSingleDrawable(String imageId, ImageFormat imageFormat) throws IOException, UnexpectedResponseException {
		String requestURL = 
			new StringBuilder(baseURL).
				append("photos?id=").
				append(imageId).
				append("&format=").
				append(imageFormat.getParamValue()).
				append("&apiKey=").
				append(this.apiKey).
				toString();
		
		HttpGet get = new HttpGet(requestURL);
		
		get.addHeader("Content-type", "image/*");
		get.addHeader("Accept", "image/*");
		
		HttpResponse response = client.execute(get);
		Drawable image;
		
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = response.getEntity();
			// Read bytes to drawable
	        
		    InputStream in = entity.getContent();
		    ByteArrayBuffer baf = new ByteArrayBuffer((int) entity.getContentLength());
		    int current = 0;
		    while ((current = in.read()) != -1) {
		      baf.append(current);
		    }
		    byte[] data = baf.toByteArray();
		    image = Drawable.createFromStream(new ByteArrayInputStream(data), "webservice-drawable");
			
			return image;
		}
		
		throw new UnexpectedResponseException();
	}
	
	/**
	 * requests a single image in the given format from server
	 * @param imageId
	 * @param format
	 * @return Bitmap of requested image
	 * @throws IOException
	 * @throws ClientProtocolException
	 * @throws UnexpectedResponseException
	 */
	public Bitmap requestSingleImage(String imageId, ImageFormat format) throws ClientProtocolException, IOException, UnexpectedResponseException {
		String requestURL = 
			new StringBuilder(baseURL).
				append("photos?id=").
				append(imageId).
				append("&format=").
				append(format.getParamValue()).
				append("&apiKey=").
				append(this.apiKey).
				toString();
		
		HttpGet get = new HttpGet(requestURL);
		
		get.addHeader("Content-type", "image/*");
		get.addHeader("Accept", "image/*");
		
		HttpResponse response = client.execute(get);
		Bitmap image;
		
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new UnexpectedResponseException();
		}
		
		HttpEntity entity = response.getEntity();
	    InputStream in = entity.getContent();
	    
	    ByteArrayBuffer baf = new ByteArrayBuffer((int) entity.getContentLength());
	    int current = 0;
	    
	    while ((current = in.read()) != -1) {
	      baf.append(current);
	    }
	    
	    byte[] data = baf.toByteArray();
	    image = BitmapFactory.decodeByteArray(data, 0, baf.length());
		
		return image;
	}
	
	/**
	 * get search result as list of image infos that match the search criteria
	 * @param tags
	 * @param geoFrame
	 * @param sortCriteria
	 * @param searchText
	 * @param start
	 * @param count
	 * @return List of image infos that match the search criteria
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws UnexpectedResponseException
	 */
	public abstract List<ImageInfo> requestSearchResultImageInfo(
			List<String> tags, GeoFrame geoFrame, 
			SortCriteria sortCriteria, String searchText, int start, int count) 
			throws ClientProtocolException, IOException, UnexpectedResponseException;
	
	/**
	 * requests the image info of a single image
	 * @param imageId
	 * @return ImageInfo structure for specified image
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws UnexpectedResponseException
	 */
	public abstract ImageInfo requestSingleImageInfo(String imageId) throws ClientProtocolException, IOException, UnexpectedResponseException;
	
	/**
	 * uploads the given image to the server (additionally uploads the image metadata)
	 * @param file to be uploaded
	 * @param title
	 * @param description
	 * @param tags
	 * @param location
	 * @return id of the uploaded image
	 * @throws IOException
	 * @throws ClientProtocolException
	 * @throws UnexpectedResponseException
	 */
	public synchronized String uploadImage(File file, String title, String description, List<String> tags, Location location, String aperture, String exposuretime, String focallength, User author) throws ClientProtocolException, IOException, UnexpectedResponseException {
		if (file == null) {
			throw new AssertionError("file cannot be null");
		}
		
		String imageRequestURL = new StringBuilder(baseURL).
				append("photos?name=").
				append(new Date().getTime()).
				append(".png&").
				append("apiKey=").
				append(this.apiKey).toString();
		
		HttpPut put = new HttpPut(imageRequestURL);
		
		put.addHeader("Content-type", "image/*");
		
		FileEntity fileentity = new FileEntity(file, "image/*");
		put.setEntity(fileentity);
		
		HttpResponse response = client.execute(put);
		StatusLine statusLine = response.getStatusLine();
		
		// 200 means upload was successful, anything else is some server error
		if (statusLine.getStatusCode() != 200) {
			throw new UnexpectedResponseException(statusLine.toString());
		}
		
		StringBuilder imageId = new StringBuilder();
		InputStream in = response.getEntity().getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		
		String line = "";
		
		while ((line = reader.readLine()) != null) {
			imageId.append(line);
		}
		
		String id = imageId.toString();
		
		// remove the uploaded image again if its metadata could not be stored
		try {
			updateSingleImageInfo(id, title, description, tags, location, aperture, exposuretime, focallength, author);
		} catch (ClientProtocolException e) {
			deleteSingleImage(id);
			throw e;
		} catch (IOException e) {
			deleteSingleImage(id);
			throw e;
		} catch (UnexpectedResponseException e) {
			deleteSingleImage(id);
			throw e;
		}
		
		return id;
	}
	
	/**
	 * uploads the given image to the server as PNG (additionally uploads the image metadata)
	 * @param image
	 * @return id of the uploaded image
	 * @throws IOException
	 * @throws ClientProtocolException
	 * @throws UnexpectedResponseException
	 */
	public synchronized String uploadImage(Bitmap image, String title, String description, List<String> tags, Location location, String aperture, String exposuretime, String focallength, User author) throws ClientProtocolException, IOException, UnexpectedResponseException {
		if (image == null) {
			throw new AssertionError("bitmap cannot be null");
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] data = baos.toByteArray();    
		
		String imageRequestURL = new StringBuilder(baseURL).
				append("photos?name=").
				append(new Date().getTime()).
				append(".png&").
				append("apiKey=").
				append(this.apiKey).toString();
		
		HttpPut put = new HttpPut(imageRequestURL);
		
		put.addHeader("Content-type", "image/png");
		
		ByteArrayEntity bae = new ByteArrayEntity(data);
		put.setEntity(bae);
		
		HttpResponse response = client.execute(put);
		
		// 200 means upload was successful, anything else is some server error
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new UnexpectedResponseException();
		}
		
		StringBuilder imageId = new StringBuilder();
		InputStream in = response.getEntity().getContent();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		
		String line = "";
		
		while ((line = reader.readLine()) != null) {
			imageId.append(line);
		}
		
		String id = imageId.toString();
		
		// remove the uploaded image again if its metadata could not be stored
		try {
			updateSingleImageInfo(id, title, description, tags, location, aperture, exposuretime, focallength, author);
		} catch (ClientProtocolException e) {
			deleteSingleImage(id);
			throw e;
		} catch (IOException e) {
			deleteSingleImage(id);
			throw e;
		} catch (UnexpectedResponseException e) {
			deleteSingleImage(id);
			throw e;
		}
		
		return id;
	}

	/**
	 * updates the image info for imageId with given data
	 * @param imageId
	 * @param title
	 * @param description
	 * @param tags
	 * @param location
	 * @param aperture
	 * @param exposuretime
	 * @param focallength
	 * @param author
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws UnexpectedResponseException
	 */
	public synchronized void updateSingleImageInfo(String imageId, String title, String description, List<String> tags, Location location, String aperture, String exposuretime, String focallength, User author)
	throws ClientProtocolException, IOException, UnexpectedResponseException 
	{
			StringBuilder photoXml = new StringBuilder();
			photoXml.append("<photo upload_complete=\"1\" ");
			
			if (title != null) {
				photoXml.append("title=\"" + escapeXml(title) + "\" ");
			}
			if (location != null) {
				photoXml.append("geo_lat=\"" + location.getLatitude() + "\" ");
				photoXml.append("geo_long=\"" + location.getLongitude() + "\" ");
			}
			if (aperture != null) {
				photoXml.append("aperture=\"" + escapeXml(aperture) + "\" ");
			}
			if (exposuretime != null) {
				photoXml.append("exposuretime=\"" + escapeXml(exposuretime) + "\" ");
			}
			if (focallength != null) {
				photoXml.append("focallength=\"" + escapeXml(focallength) + "\" ");
			}
			if (author != null) {
				photoXml.append("author=\"" + author.getId() + "\" ");
				photoXml.append("user_name=\"" + escapeXml(author.getUsername()) + "\" ");
			}
			photoXml.append(">");	
			if (tags != null) {
				photoXml.append("<tags>");
				for (String tag : tags) {
					photoXml.append("<tag>");
					photoXml.append(escapeXml(tag));
					photoXml.append("</tag>");
				}
				photoXml.append("</tags>");
			}
			if (description != null) {
				photoXml.append("<description>");
				photoXml.append(escapeXml(description));
				photoXml.append("</description>");
			}
			photoXml.append("</photo>");
			
			String metadataRequestURL = new StringBuilder(baseURL).
			append("photos?id=").
			append(imageId).
			append("&apiKey=").
			append(this.apiKey).toString();
			
			HttpPost post = new HttpPost(metadataRequestURL);
			post.addHeader("Content-type", "text/xml");
			post.addHeader("Accept", "text/xml");
			
			StringEntity metadata_entity = new StringEntity(photoXml.toString(), "UTF-8");
			post.setEntity(metadata_entity);
			
			HttpResponse response = client.execute(post);
			StatusLine statusLine = response.getStatusLine();
			
			// 200 means update was successful, anything else is some server error
			if (statusLine.getStatusCode() != 200) {
				throw new UnexpectedResponseException(statusLine.toString());
			}
	}
	
	/**
	 * deletes the image with given id
	 * @param imageId of image to be deleted
	 * @return true if successful
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public boolean deleteSingleImage(String imageId) throws ClientProtocolException, IOException {
		HttpDelete delete = new HttpDelete(new StringBuilder(baseURL).
			append("photos?id=").
			append(imageId).
			append("&apiKey=").
			append(this.apiKey).toString());
		
		HttpResponse response = client.execute(delete);
		
		// 200 means delete was successful, anything else is some server error
		if (response.getStatusLine().getStatusCode() == 200) { 
			return true;
		}
		
		return false;
	}
	
	/**
	 * gets all comments for a single image
	 * @param imageId
	 * @return list of comments
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws UnexpectedResponseException
	 */
	public abstract List<Comment> requestImageComments(String imageId) throws ClientProtocolException, IOException, UnexpectedResponseException;
	
	/**
	 * adds a comment to the image with specified id
	 * @param imageId
	 * @param userId
	 * @param title
	 * @param comment
	 * @return the new comment object, null if the server did not create it
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws UnexpectedResponseException
	 * @throws AssertionError 
	 */
	public Comment addImageComment(String imageId, String userId, String title, String comment) throws ClientProtocolException, IOException, UnexpectedResponseException, AssertionError {
		if (imageId == null || userId == null || comment == null || comment.length() < 5) {
			throw new AssertionError("All parameters have to be set and text has to be at least " +
					"5 characters long.");
		}

		Comment commentObject = null;

		HttpPut put = new HttpPut(new StringBuilder(baseURL).
			append("comments?apiKey=").
			append(this.apiKey).toString());

		put.addHeader("Content-type", "text/xml; charset=UTF-8");
		put.addHeader("Accept", "text/xml");
		
		StringBuilder commentXml = new StringBuilder();
		commentXml.append("<comment ");
		commentXml.append("photo_id=");
		commentXml.append("\"");
		commentXml.append(imageId);
		commentXml.append("\"");
		commentXml.append(" ");
		commentXml.append("title=");
		commentXml.append("\"");
		commentXml.append(escapeXml(title));
		commentXml.append("\"");
		commentXml.append(" ");
		commentXml.append("user_id=");
		commentXml.append("\"");
		commentXml.append(userId);
		commentXml.append("\"");
		commentXml.append(">");
		commentXml.append(escapeXml(comment));
		commentXml.append("</comment>");
		
		try {
			StringEntity entity = new StringEntity(commentXml.toString(), "UTF-8");
			entity.setContentType("text/xml; charset=UTF-8");
			put.setEntity(entity);
		} catch (UnsupportedCharsetException e) {
			return commentObject;
		}
		
		HttpResponse response = client.execute(put);
		
		if (response.getStatusLine().getStatusCode() != 201) {
			// some kind of error occured do not continue
			return commentObject;
		} else {
			// get xml snippet
			InputStream xmlStream = response.getEntity().getContent();
			commentObject = getCommentFromCommentXMLSnippet(xmlStream);
		}
		
		return commentObject;
	}
	
	/**
	 * handler class for getting comment from comment XML snippet
	 */
	class CommentSnippetHandler extends DefaultHandler {
		Comment comment;
		private StringBuilder text = new StringBuilder();
		
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			comment = new Comment();

			try {
				comment.setAuthor(getUserById(attributes.getValue("user_id")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			GregorianCalendar calendar = new GregorianCalendar();
			long creationTime = Long.parseLong(attributes.getValue("created"));
			calendar.setTimeInMillis(creationTime);
			
			comment.setCreated(calendar);
			comment.setId(attributes.getValue("id"));
			comment.setTitle(attributes.getValue("title"));
			comment.setImageId(attributes.getValue("photo_id"));
		}
		
		public void characters(char[] ch, int start, int length) throws SAXException {
			for (int i = start; i < (start + length); i++) {
				text.append(ch[i]);
			}
		}
		
		public void endElement(String uri, String localName, String qName) throws SAXException {
			comment.setComment(text.toString());
		}
	}
	
	/**
	 * return comment object for XML snippet
	 * @param xmlStream
	 * @return the parsed comment
	 * @throws UnexpectedResponseException 
	 */
	protected Comment getCommentFromCommentXMLSnippet(InputStream xmlStream) throws UnexpectedResponseException {
		SAXParser parser = null;
		SAXParserFactory fac = SAXParserFactory.newInstance();
		
		try {
			parser = fac.newSAXParser();
		} catch (ParserConfigurationException e) {
			throw new UnexpectedResponseException(e.getMessage());
		} catch (SAXException e) {
			throw new UnexpectedResponseException(e.getMessage());
		}
		
		CommentSnippetHandler handler = new CommentSnippetHandler();
		
		try {
			parser.parse(xmlStream, handler);
		} catch (SAXException e) {
			throw new UnexpectedResponseException(e.getMessage());
		} catch (IOException e) {
			throw new UnexpectedResponseException(e.getMessage());
		}
		
		return handler.comment;
	}
	
	/**
	 * delete the specified comment from server
	 * @param comment object to be deleted (server uses its id to identify)
	 * @return true if successful, false otherwise
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public boolean deleteImageComment(Comment comment) throws ClientProtocolException, IOException {
		return deleteImageComment(comment.getId());
	}
	
	/**
	 * deletes the comment with given id
	 * @param commentId
	 * @return true if successful, false otherwise
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public boolean deleteImageComment(String commentId) throws ClientProtocolException, IOException {
		HttpDelete delete = new HttpDelete(new StringBuilder(baseURL).
				append("comments?id=").
				append(commentId).
				append("&apiKey=").
				append(this.apiKey).toString());
		
		HttpResponse response = client.execute(delete);
		
		// 200 means delete was successful, anything else is some server error
		if (response.getStatusLine().getStatusCode() == 200) { 
			return true;
		}
		
		return false;
	}
	
	/**
	 * gets all ratings for a single image
	 * @param imageId
	 * @return list of ratings for the specified image
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws UnexpectedResponseException
	 */
	public abstract List<Rating> requestImageRatings(String imageId) throws ClientProtocolException, IOException, UnexpectedResponseException;
	
	/**
	 * adds a rating to the given image
	 * @param imageId
	 * @param userId 
	 * @param value from 0-5
	 * @return the new rating object, null if the server did not create it
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws UnexpectedResponseException
	 */
	public Rating addImageRating(String imageId, String userId, int value) throws ClientProtocolException, IOException, UnexpectedResponseException {
		if (imageId == null || userId == null) {
			throw new AssertionError("userId and imageId have to be set.");
		}
		
		if (value < Rating.RATING_MIN_VALUE || value > Rating.RATING_MAX_VALUE) {
			throw new AssertionError("value exceeds allowed rating values.");
		}
		
		Rating rating = null;

		HttpPut put = new HttpPut(new StringBuilder(baseURL).
			append("ratings?apiKey=").
			append(this.apiKey).toString());
		
		put.addHeader("Content-type", "text/xml; charset=UTF-8");
		put.addHeader("Accept", "text/xml");
		
		StringBuilder ratingXml = new StringBuilder();
		ratingXml.append("<rating ");
		ratingXml.append("photo_id=");
		ratingXml.append("\"");
		ratingXml.append(imageId);
		ratingXml.append("\"");
		ratingXml.append(" ");
		ratingXml.append("user_id=");
		ratingXml.append("\"");
		ratingXml.append(userId);
		ratingXml.append("\"");
		ratingXml.append(" ");
		ratingXml.append("value=");
		ratingXml.append("\"");
		ratingXml.append(value);
		ratingXml.append("\"");
		ratingXml.append(" ");
		ratingXml.append("/>");
		
		try {
			StringEntity entity = new StringEntity(ratingXml.toString(), "UTF-8");
			entity.setContentType("text/xml; charset=UTF-8");
			put.setEntity(entity);
		} catch (UnsupportedCharsetException e) {
			return rating;
		}
		
		HttpResponse response = client.execute(put);
		
		if (response.getStatusLine().getStatusCode() != 201) {
			// nothing to do
			return rating;
		} else {
			InputStream xmlStream = response.getEntity().getContent();
			rating = getRatingFromRatingXMLSnippet(xmlStream);
		}
		
		return rating;
	}
	
	/**
	 * handler class for getting rating from rating XML snippet
	 */
	class RatingSnippetHandler extends DefaultHandler {
		Rating rating;
		
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			rating = new Rating();
			
			rating.setId(attributes.getValue("id"));
			rating.setImageId(attributes.getValue("photo_id"));

			try {
				rating.setSubmitter(getUserById(attributes.getValue("user_id")));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			rating.setValue(Integer.parseInt(attributes.getValue("value")));
		}
	}
	
	/**
	 * return a rating object for a rating XML snippet
	 * @param xmlStream
	 * @return the parsed rating
	 * @throws UnexpectedResponseException 
	 */
	protected Rating getRatingFromRatingXMLSnippet(InputStream xmlStream) throws UnexpectedResponseException {
		SAXParser parser = null;
		SAXParserFactory fac = SAXParserFactory.newInstance();
		
		try {
			parser = fac.newSAXParser();
		} catch (ParserConfigurationException e) {
			throw new UnexpectedResponseException(e.getMessage());
		} catch (SAXException e) {
			throw new UnexpectedResponseException(e.getMessage());
		}
		
		RatingSnippetHandler handler = new RatingSnippetHandler();
		
		try {
			parser.parse(xmlStream, handler);
		} catch (SAXException e) {
			throw new UnexpectedResponseException(e.getMessage());
		} catch (IOException e) {
			throw new UnexpectedResponseException(e.getMessage());
		}
		
		return handler.rating;
	}
	
	/**
	 * delete the given rating object
	 * @param rating object to be deleted
	 * @return true if successful, false otherwise
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public boolean deleteImageRating(Rating rating) throws ClientProtocolException, IOException {
		return deleteImageRating(rating.getId());
	}
	
	/**
	 * deletes the rating with given id
	 * @param ratingId
	 * @return true if successful, false otherwise
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public boolean deleteImageRating(String ratingId) throws ClientProtocolException, IOException {
		HttpDelete delete = new HttpDelete(new StringBuilder(baseURL).
				append("ratings?id=").
				append(ratingId).
				append("&apiKey=").
				append(this.apiKey).toString());
		
		HttpResponse response = client.execute(delete);
		
		// 200 means delete was successful, anything else is some server error
		if (response.getStatusLine().getStatusCode() == 200) { 
			return true;
		}
		
		return false;
	}
	
	/**
	 * returns a comma separated values string of the given tags
	 * @param tags
	 * @return tags joined by commas
	 */
	protected String getCSVFromTagList(List<String> tags) {
		StringBuilder csv = new StringBuilder();
		
		for (String tag : tags) {
			csv.append(tag).append(",");
		}
		
		if (csv.length() > 0) {
			csv.setLength(csv.length() - 1);
		}
		
		return csv.toString();
	} 
}
