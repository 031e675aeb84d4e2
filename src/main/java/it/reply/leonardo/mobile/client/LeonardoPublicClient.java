/*
 * Calls the public server's HTTP endpoints for an Android app and turns the answers into streams,
 * JSON text or model beans. Each request method first checks that the device reports an active
 * network. It then builds a form-encoded parameter string, a parameter map or a multipart body and
 * sends it through the inherited post, postSingle or postLogin helpers. JSON bodies are read fully
 * and decoded with JsonUtils. Failures inside a request are logged and rethrown wrapped in a plain
 * Exception, except in login, which reports them through an error code on the returned
 * UtenteModel. A single shared instance is handed out by getInstance.
 */
package it.reply.leonardo.mobile.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import it.reply.leonardo.mobile.model.Meta;
import it.reply.leonardo.mobile.model.ObjectIdBean;
import it.reply.leonardo.mobile.model.OggBollettinoBean;
import it.reply.leonardo.mobile.model.TipoClusterBean;
import it.reply.leonardo.mobile.model.TreeNodeBean;
import it.reply.leonardo.mobile.model.TreeNodeBean.SearchType;
import it.reply.leonardo.mobile.model.TypeErrorLogin;
import it.reply.leonardo.mobile.model.UtenteModel;
import it.reply.leonardo.mobile.session.SessionBean;
import it.reply.leonardo.mobile.utils.JsonUtils;
import it.reply.leonardo.mobile.utils.Utils;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.log4j.Logger;

public class LeonardoPublicClient extends AbsLeonardoClient {

	/**
	 * Kept for the connectivity check and for the phone and serial lookups in registerAccount; the
	 * base class receives the same context through super.
	 */
	private Context context;

	public LeonardoPublicClient(Context context) {
		super(context);
		this.context = context;
	}

	private static Logger logger = Logger
			.getLogger( LeonardoPublicClient.class
					.getCanonicalName());

	/**
	 * Created lazily by the first getInstance call, and keeps the Context from that call for its
	 * whole lifetime.
	 */
	private static LeonardoPublicClient leonardoClient = null;

	/**
	 * On later calls the context argument is ignored and only the inherited setPreferences is run
	 * again on the existing instance.
	 */
	public static LeonardoPublicClient getInstance(Context context) {
		if (leonardoClient == null) {
			leonardoClient = new LeonardoPublicClient(context);
		} else {
			leonardoClient.setPreferences();
		}
		return leonardoClient;
	}

	/**
	 * Returns true whenever Android reports an active network; the connection state of that
	 * NetworkInfo is not inspected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE );
		NetworkInfo   info = connectivity.getActiveNetworkInfo();
		if( info != null ) {
			return true;
		}
	    return false;
	}

	/**
	 * richiede il getThumbnail richiedendo l'InputStream dell'immagine
	 *
	 * @param pid
	 *            identificativo del contenuto dell'oggetto complesso
	 * @return InputStream dell'immagine richiesta
	 * @throws Exception
	 */
	public synchronized InputStream getThumbnail(String pid, String imgWidth) throws Exception {

		// Synchronized, like the other two image methods, so only one of these calls on the shared
		// instance runs at a time.
		String getThumbnail = "/LeonardoPublic/gadm/getThumbnail";
		if(! isNetworkAvailable() )
			throw new Exception("Errore nella connessione alla rete Internet! Verificare la connessione al pacchetto dati.");
		InputStream is = null;

		HttpResponse response = null;

		try {

			// Values are sent exactly as given, with no URL encoding; for example pid "abc" and
			// width "200" give "pid=abc&imgWidth=200".
			String parameters = "pid=" + pid + "&imgWidth=" + imgWidth;
			// Uses postSingle rather than post, with no parameter map and no multipart body.
			response = postSingle(getThumbnail, null, parameters, null);

			// The entity stream is returned unread and the response is not consumed here, so the
			// caller owns the stream; with no response or entity the method returns null.
			if ((response != null) && (response.getEntity() != null))
				is = response.getEntity().getContent();

		} catch (Exception e) {
			logger.error("Anteprima non disponibile del pid <" + pid + ">", e);

			// The original exception is kept as the cause of the new one, so callers can still
			// inspect it.
			throw new Exception(e);

		}

		return is;
	}

	/**
	 * richiede il getBulletinsCover richiedendo l'InputStream dell'immagine
	 *
	 * @param anno
	 *            anno del bollettino richiesto
	 * @return InputStream dell'immagine richiesta
	 * @throws Exception
	 */
	public synchronized InputStream getBulletinsCover(String anno) throws Exception {

		String getBulletinsCover = "/LeonardoPublic/gadm/getBulletinsCover";
		if(! isNetworkAvailable() )
			throw new Exception("Errore nella connessione alla rete Internet! Verificare la connessione al pacchetto dati.");
		InputStream is = null;

		HttpResponse response = null;

		try {

			// The year is sent as a single form parameter without encoding, for example
			// "anno=2015".
			String parameters = "anno=" + anno ;
			response = postSingle(getBulletinsCover, null, parameters, null);

			// As in getThumbnail, the caller receives the open image stream and must read and
			// close it.
			if ((response != null) && (response.getEntity() != null))
				is = response.getEntity().getContent();

		} catch (Exception e) {
			logger.error("Anteprima Cover Bollettino non disponibile per anno <" + anno + ">", e);

			throw new Exception(e);

		}

		return is;
	}

	/**
	 * richiede il getThumbnail richiedendo l'InputStream dell'immagine del primo elemento di un oggetto istanza
	 * @param pid
	 *            identificativo del contenuto dell'oggetto complesso
	 * @return InputStream dell'immagine richiesta
	 * @throws Exception
	 */
	public synchronized InputStream getThumbnailFirstElement(String pid, String imgWidth) throws Exception {

		// Same flow as getThumbnail but against the endpoint for the first element of an instance
		// object.
		String getThumbnailFirstElement = "/LeonardoPublic/gadm/getThumbnailFirstElement";
		if(! isNetworkAvailable() )
			throw new Exception("Errore nella connessione alla rete Internet! Verificare la connessione al pacchetto dati.");
		InputStream is = null;

		HttpResponse response = null;

		try {

			String parameters = "pid=" + pid + "&imgWidth=" + imgWidth;
			response = postSingle(getThumbnailFirstElement, null, parameters, null);

			if ((response != null) && (response.getEntity() != null))
				is = response.getEntity().getContent();

		} catch (Exception e) {
			logger.error("Anteprima non disponibile del pid <" + pid + ">", e);

			throw new Exception(e);

		}

		return is;
	}

	/**
	 * richiede il getInfo e converte il json ricevuto
	 *
	 * @param pid
	 *            id dell'oggetto del quale voglio i dettagli
	 * @return Meta con i metadati richiesti
	 * @throws Exception
	 */
	public Meta getInfo(String pid) throws Exception {

		String getInfo = "/LeonardoPublic/gadm/getInfo";
		if(! isNetworkAvailable() )
			throw new Exception("Errore nella connessione alla rete Internet! Verificare la connessione al pacchetto dati.");
		Meta jsonInfo = null;
		InputStream is = null;

		HttpResponse response = null;
		try {

			String parameters = "pid=" + pid;
			response = post(getInfo, null, parameters, null);

			if ((response != null) && (response.getEntity() != null)) {
				String json = "";
				is = response.getEntity().getContent();
				// Reads the whole body into memory before decoding, using the platform default
				// charset of IOUtils.toString.
				json = IOUtils.toString(is);

				// The entity is consumed and the stream closed before decoding, so a JSON error
				// still leaves the connection released.
				response.getEntity().consumeContent();
				is.close();

				// Returns null when the server sent no entity; otherwise the body must map onto
				// Meta or JsonUtils fails and the catch wraps the error.
				jsonInfo = (Meta) JsonUtils.toObject(json, Meta.class);

			}
		} catch (Exception e) {
			logger.error("Anteprima non disponibile del pid <" + pid + ">", e);

			throw new Exception(e);

		}

		return jsonInfo;
	}

	public String visualSearch(MultipartEntity multipart, HashMap<String, String[]> parameters) throws Exception {

		String visualSearch = "/LeonardoPublic/gadm/visualSearch";
		if(! isNetworkAvailable() )
			throw new Exception("Errore nella connessione alla rete Internet! Verificare la connessione al pacchetto dati.");
		InputStream is = null;

		HttpResponse response = null;

		String json = "";
		try {

			// The caller's parameter map and multipart body are both forwarded; no form string is
			// built here.
			response = post(visualSearch, parameters, null, multipart);

			if ((response != null) && (response.getEntity() != null)) {
				// Leggere l'oggetto in JSON

				String mimeType = response.getEntity().getContentType().getValue();
				// Any body whose Content-Type does not contain "json" is drained and turned into
				// an exception, which the catch below logs and wraps again.
				if (!mimeType.contains("json")){
					response.getEntity().consumeContent();
					throw new Exception("Errore nel recupero dei dati di login!!");
				}
				is = response.getEntity().getContent();
				json = IOUtils.toString(is);

				response.getEntity().consumeContent();

				is.close();
			}

		} catch (Exception e) {
			logger.error("Errore nella ricerca visuale", e);

			throw new Exception(e);

		}

		// Returns the raw JSON text, or an empty string when the response carried no entity.
		return json;
	}

	public boolean inviaSegnalazione(String userName, String testoSegnalazione, String luogo) throws Exception {
		String inviaSegnalazione = "/LeonardoPublic/gadm/inviaSegnalazione";
		if(! isNetworkAvailable() )
			throw new Exception("Errore nella connessione alla rete Internet! Verificare la connessione al pacchetto dati.");
		InputStream is = null;

		HttpResponse response = null;

		boolean esito = false;
		try {

			// Every field is URL-encoded as UTF-8, so "via Roma" is sent as "via+Roma"; a null
			// argument makes URLEncoder throw, which the catch wraps.
			String parameters = "userName=" + URLEncoder.encode(userName, "UTF-8") + "&testoSegnalazione=" + URLEncoder.encode(testoSegnalazione, "UTF-8") + "&luogo=" + URLEncoder.encode(luogo, "UTF-8");

			response = post(inviaSegnalazione, null, parameters, null);

			if ((response != null) && (response.getEntity() != null)) {
				String json = "";
				is = response.getEntity().getContent();
				json = IOUtils.toString(is);

				response.getEntity().consumeContent();
				is.close();
				// An empty body leaves the result false; otherwise the body is expected to be a
				// JSON boolean such as "true".
				if (json != null && !json.equals("")) {
					esito = (Boolean) JsonUtils.toObject(json, Boolean.class);
				}
			}

		} catch (Exception e) {
			logger.error("Errore nell' invio della segnalazione", e);

			throw new Exception(e);

		}

		return esito;
	}

	public UtenteModel login(String userName, String password, String cookieRememberMe, boolean rememberMe) throws Exception {
		UtenteModel utenteLogged = null;
		HttpResponse response = null;
		String parameters = "";
		if(! isNetworkAvailable() )
			throw new Exception("Errore nella connessione alla rete Internet! Verificare la connessione al pacchetto dati.");

		String get = "";
		// A non-empty remember-me cookie selects the afterLogin endpoint and sends no credentials;
		// otherwise the Spring Security login check receives the username and password.
		if(cookieRememberMe != null && !cookieRememberMe.equals("")){
			get = "/LeonardoPublic/loginController/afterLogin";
		}
		else {
			get = "/LeonardoPublic/j_spring_security_check";
			// Encoding happens before the try, so a null userName or password throws straight to
			// the caller instead of producing an error model.
			parameters = "j_username=" + URLEncoder.encode(userName, "UTF-8") + "&j_password=" + URLEncoder.encode(password, "UTF-8");
		}
		// With the cookie path the result is "&_spring_security_remember_me=ON"; with credentials
		// it is "j_username=a&j_password=b&_spring_security_remember_me=ON".
		if(rememberMe)
			parameters += "&_spring_security_remember_me=ON";
		try {
			// The rememberMe flag is passed to postLogin as well as being added to the parameters.
			response = postLogin(get, parameters, rememberMe);
			// Only status 200 or 201 leads to decoding the body as the logged user; if such a
			// response has no entity the method returns null.
			if(response != null && (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK || response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED)){
				if ((response != null) && (response.getEntity() != null)) {
					InputStream is = response.getEntity().getContent();
					String json = IOUtils.toString(is);
					response.getEntity().consumeContent();
					is.close();
					utenteLogged = (UtenteModel) JsonUtils.toObject(json, UtenteModel.class);
				}
			}
			else if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || response.getStatusLine().getStatusCode() != HttpStatus.SC_CREATED){
				// Reached for no response or any other status code, and reported to the caller as
				// SERVER_NOT_RUN rather than as an exception.
				utenteLogged = new UtenteModel();
				utenteLogged.setErrorLogin(TypeErrorLogin.SERVER_NOT_RUN);
			}
		}
		catch(Exception e){
			logger.error("Errore nella ricerca visuale", e);
			// Clears the stored remember-me value with a synchronous commit, so the next login
			// falls back to the credential path; the error is then returned as GENERIC_ERROR.
			prefsLogin.edit().putString(PREF_REMEMBER, "").commit();
			utenteLogged = new UtenteModel();
			utenteLogged.setErrorLogin(TypeErrorLogin.GENERIC_ERROR);
		}
		return utenteLogged;
	}

	public boolean registerAccount() throws Exception {
		String register = "/LeonardoPublic/loginController/registerAccount";
		if(! isNetworkAvailable() )
			throw new Exception("Errore nella connessione alla rete Internet! Verificare la connessione al pacchetto dati.");
		InputStream is = null;

		HttpResponse response = null;

		boolean esito = false;
		try {

			// All registration fields come from the SessionBean singleton, so they must be filled
			// before this call; each is URL-encoded as UTF-8.
			String parameters = "nome=" + URLEncoder.encode(SessionBean.getInstance().getNome(), "UTF-8") + "&cognome=" + URLEncoder.encode(SessionBean.getInstance().getCognome(), "UTF-8") + "&mail=" + URLEncoder.encode(SessionBean.getInstance().getMail(), "UTF-8") ;
			parameters += "&username=" + URLEncoder.encode(SessionBean.getInstance().getUsername(), "UTF-8") + "&password=" + URLEncoder.encode(SessionBean.getInstance().getPassword(), "UTF-8");
			// Phone number and serial are read from the device through Utils and sent alongside
			// the user data.
			parameters += "&telefono=" + URLEncoder.encode(String.valueOf(Utils.getMyPhoneNumber(context)), "UTF-8");
			parameters += "&serialNumber=" + URLEncoder.encode(String.valueOf(Utils.getMySerialNumber(context)), "UTF-8");
			response = post(register, null, parameters, null);

			// Any status other than 200 or 201 returns false without throwing; only network checks
			// and exceptions during the request raise errors.
			if(response != null && (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK || response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED)){
				if ((response != null) && (response.getEntity() != null)) {
					String json = "";
					is = response.getEntity().getContent();
					json = IOUtils.toString(is);

					response.getEntity().consumeContent();
					is.close();
					if (json != null && !json.equals("")) {
						esito = (Boolean) JsonUtils.toObject(json, Boolean.class);
					}
				}
			}
		}
		catch(Exception e){
			logger.error("Errore nella ricerca visuale", e);

			throw new Exception(e);
		}

		return esito;
	}

	public List<OggBollettinoBean> getBollettini(Long anno) throws Exception {
		List<OggBollettinoBean> listBollettini = null;

		String getBollettini = "/LeonardoPublic/leonardo/getBollettiniByYear";
		if(! isNetworkAvailable() )
			throw new Exception("Errore nella connessione alla rete Internet! Verificare la connessione al pacchetto dati.");
		InputStream is = null;

		HttpResponse response = null;

		try {
			// The year goes into the query string of the path, for example 2015 gives
			// ".../getBollettiniByYear?anno=2015"; a null year sends the bare path.
			if(anno != null ){
				getBollettini = getBollettini +"?anno="+anno;
			}
			// No form body is sent; the only parameter, if any, is the one in the path.
			response = post(getBollettini, null, null, null);
			if(response != null && (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK || response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED)){
				if ((response != null) && (response.getEntity() != null)) {

					is = response.getEntity().getContent();
					String json = IOUtils.toString(is);

					response.getEntity().consumeContent();

					is.close();

					// An empty body leaves the result null rather than an empty list.
					if ((json != null) && (!json.equals(""))) {
						listBollettini = JsonUtils.toBollettiniList(json);
					}
				}
			}
		}
		catch (Exception e) {
			logger.error("Errore nella ricerca dei bollettini", e);

			throw new Exception(e);
		}

		return listBollettini;
	}

	public OggBollettinoBean getBeneByBollettino(long idBollettino , int indexPage, int elementInPage) throws Exception {
		OggBollettinoBean bollettino = null;
		String getBeneByBollettino = "/LeonardoPublic/leonardo/getBeneByBollettino";
		if(! isNetworkAvailable() )
			throw new Exception("Errore nella connessione alla rete Internet! Verificare la connessione al pacchetto dati.");
		InputStream is = null;

		HttpResponse response = null;

		String parameters;
		try {

			// Paging values are joined into one form string, for example id 7, page 0 and 20
			// elements give "idBollettino=7&indexPage=0&elementInPage=20".
			parameters = "idBollettino=" + idBollettino + "&indexPage=" + indexPage + "&elementInPage=" + elementInPage;

			response = post(getBeneByBollettino, null, parameters, null);
			if(response != null && (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK || response.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED)){
				if ((response != null) && (response.getEntity() != null)) {

					is = response.getEntity().getContent();
					String json = IOUtils.toString(is);

					response.getEntity().consumeContent();

					is.close();

					if ((json != null) && (!json.equals(""))) {
						// The bulletin and its paged objects are decoded as one OggBollettinoBean;
						// null is returned for no entity, an empty body or a status other than 200
						// or 201.
						bollettino = (OggBollettinoBean) JsonUtils.toObject(json, OggBollettinoBean.class);
					}
				}
			}
		}
		catch (Exception e) {
			logger.error("Errore nella ricerca dei bollettini", e);

			throw new Exception(e);
		}

		return bollettino;
	}

	public InputStream createObjectId(MultipartEntity multipart, ObjectIdBean params) throws Exception {

		String createPdf = "/LeonardoPublic/leonardo/createPdf";
		if(! isNetworkAvailable() )
			throw new Exception("Errore nella connessione alla rete Internet! Verificare la connessione al pacchetto dati.");
		InputStream is = null;

		HttpResponse response = null;

		try {

			// The form parameters come from ObjectIdBean.getParameters; a null params object fails
			// here and is wrapped by the catch.
			response = post(createPdf, params.getParameters(), null, multipart);

			// As with the image methods, the response stream is returned unread and the caller
			// must read and close it.
			if ((response != null) && (response.getEntity() != null)) {
				is = response.getEntity().getContent();
			}

		} catch (Exception e) {
			logger.error("Errore nella ricerca visuale", e);

			throw new Exception(e);

		}

		return is;
	}

	public List<TipoClusterBean> getCluster(String language) throws Exception {
		List<TipoClusterBean> list = null;

		String getCluster = "/LeonardoPublic/leonardo/getCluster";
		if(! isNetworkAvailable() )
			throw new Exception("Errore nella connessione alla rete Internet! Verificare la connessione al pacchetto dati.");

		HttpResponse response = null;

		try {
			// The language is the only parameter, sent unencoded.
			response = post(getCluster, null, "language="+language, null);

			if ((response != null) && (response.getEntity() != null)) {
				// Leggere l'oggetto in JSON
				String json = IOUtils.toString(response.getEntity().getContent());
				// No status check and no empty-body check here, so whatever the server returns is
				// handed to toClusterList.
				list = JsonUtils.toClusterList(json);
			}

		} catch (Exception e) {
			logger.error("Errore nella ricerca visuale", e);
			throw new Exception(e);

		}

		return list;
	}

	public List<TreeNodeBean> getTypeAnagrafica(SearchType type,Long id_padre, String language ) throws Exception {
		List<TreeNodeBean> listBean = null;
		String url ="";
		// The search type only selects the endpoint; a type without a case leaves url empty, and a
		// null type throws from the switch before the network check.
		switch (type) {
		case OBJECT:
			url = "/LeonardoPublic/leonardo/getObjectType";
			break;
		case MATERIAL:
			url = "/LeonardoPublic/leonardo/getMaterial";
			break;
		case TECNICA:
			url = "/LeonardoPublic/leonardo/getTechnique";
			break;

		default:
			break;
		}

		if(! isNetworkAvailable() )
		   	throw new Exception("Errore nella connessione alla rete Internet! Verificare la connessione al pacchetto dati.");
		InputStream is = null;

		HttpResponse response = null;

		try {
			// A null parent id is concatenated as the text "null"; for example language "it" and
			// parent 5 give "language=it&fatherId=5".
			response = post(url, null, "language="+language+"&fatherId="+id_padre, null);

			if ((response != null) && (response.getEntity() != null)) {

				// Leggere l'oggetto in JSON
				is = response.getEntity().getContent();
				String json = IOUtils.toString(is);

				response.getEntity().consumeContent();

				is.close();

				// An empty body leaves the result null; otherwise the JSON is decoded as a list of
				// tree nodes.
				if ((json != null) && (!json.equals(""))) {
					listBean = JsonUtils.toTreeNodeList(json);
				}
			}

		} catch (Exception e) {
			logger.error("Errore nella ricerca visuale", e);

			throw new Exception(e);

		}

		return listBean;
	}

	public List<TreeNodeBean> getAllChild(SearchType type,Long id, String language ) throws Exception {
		List<TreeNodeBean> listBean = null;
		String url = "/LeonardoPublic/leonardo/getAllChild";
		String methodName="";
		// All types share one endpoint; the type only chooses the methodName parameter, and an
		// unmatched type sends it empty.
		switch (type) {
		case OBJECT:
			methodName="getObjectType";
			break;
		case MATERIAL:
			methodName="getMaterial";
			break;
		case TECNICA:
			methodName="getTechnique";
			break;

		default:
			break;
		}

		if(! isNetworkAvailable() )
			throw new Exception("Errore nella connessione alla rete Internet! Verificare la connessione al pacchetto dati.");
		InputStream is = null;

		HttpResponse response = null;

		try {
			// The node is sent as nodeId, for example
			// "language=it&nodeId=12&methodName=getMaterial".
			response = post(url, null, "language="+language+"&nodeId="+id+"&methodName="+methodName, null);

			if ((response != null) && (response.getEntity() != null)) {

				// Leggere l'oggetto in JSON
				is = response.getEntity().getContent();
				String json = IOUtils.toString(is);

				response.getEntity().consumeContent();

				is.close();

				if ((json != null) && (!json.equals(""))) {
					listBean = JsonUtils.toTreeNodeList(json);
				}
			}

		} catch (Exception e) {
			logger.error("Errore nella ricerca visuale", e);

			throw new Exception(e);

		}

		return listBean;
	}

	public List<TreeNodeBean> getAllFather(SearchType type,Long id, String language ) throws Exception {
		List<TreeNodeBean> listBean = null;
		String url = "/LeonardoPublic/leonardo/getAllFather";
		String methodName="";
		// Same mapping from search type to methodName as in getAllChild, sent to the getAllFather
		// endpoint.
		switch (type) {
		case OBJECT:
			methodName="getObjectType";
			break;
		case MATERIAL:
			methodName="getMaterial";
			break;
		case TECNICA:
			methodName="getTechnique";
			break;

		default:
			break;
		}

		if(! isNetworkAvailable() )
			throw new Exception("Errore nella connessione alla rete Internet! Verificare la connessione al pacchetto dati.");
		InputStream is = null;

		HttpResponse response = null;

		try {
			// Here the node id travels as fatherId, whereas getAllChild names the same value
			// nodeId.
			response = post(url, null, "language="+language+"&fatherId="+id+"&methodName="+methodName, null);

			if ((response != null) && (response.getEntity() != null)) {

				// Leggere l'oggetto in JSON
				is = response.getEntity().getContent();
				String json = IOUtils.toString(is);

				response.getEntity().consumeContent();

				is.close();

				if ((json != null) && (!json.equals(""))) {
					// As in the other tree methods, an empty body yields null instead of an empty
					// list.
					listBean = JsonUtils.toTreeNodeList(json);
				}
			}

		} catch (Exception e) {
			logger.error("Errore nella ricerca visuale", e);

			throw new Exception(e);

		}

		return listBean;
	}

}
