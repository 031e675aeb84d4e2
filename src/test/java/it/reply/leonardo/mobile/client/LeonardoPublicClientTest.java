package it.reply.leonardo.mobile.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import it.reply.leonardo.mobile.ServerTest;
import it.reply.leonardo.mobile.model.OggBollettinoBean;
import it.reply.leonardo.mobile.model.ObjectIdBean;
import it.reply.leonardo.mobile.model.Resource;
import it.reply.leonardo.mobile.model.TreeNodeBean;
import it.reply.leonardo.mobile.model.TreeNodeBean.SearchType;
import it.reply.leonardo.mobile.model.TypeErrorLogin;
import it.reply.leonardo.mobile.model.UtenteModel;
import it.reply.leonardo.mobile.session.SessionBean;
import it.reply.leonardo.mobile.utils.JsonUtils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The client's calls as the screens make them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LeonardoPublicClientTest extends ServerTest {

	private LeonardoPublicClient client() {
		return LeonardoPublicClient.getInstance(RuntimeEnvironment.getApplication());
	}

	private LeonardoPublicClient loggedIn() throws Exception {
		client().login("demo", "demo2026", null, false);
		return client();
	}

	private static MultipartEntity image(Color color) throws Exception {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D graphics = image.createGraphics();
		graphics.setColor(color);
		graphics.fillRect(0, 0, 40, 30);
		File file = File.createTempFile("upload", ".jpg");
		ImageIO.write(image, "jpg", file);
		MultipartEntity multipart = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		multipart.addPart("files", new FileBody(file, file.getName(), "image/jpg", null));
		return multipart;
	}

	@Test
	public void loginWithTheRightPasswordGivesTheUser() throws Exception {
		UtenteModel user = client().login("demo", "demo2026", null, false);

		assertNull(user.getErrorLogin());
		assertEquals("demo", user.getUsername());
		assertEquals("Rossi", user.getCognome());
	}

	@Test
	public void loginErrorsTellWrongPasswordFromUnknownUser() throws Exception {
		assertEquals(TypeErrorLogin.BAD_PASSWORD, client().login("demo", "wrong", null, false).getErrorLogin());
		assertEquals(TypeErrorLogin.USER_NOT_FOUND, client().login("nobody", "x", null, false).getErrorLogin());
	}

	@Test
	public void rememberMeCookieLogsInAgainThroughAfterLogin() throws Exception {
		client().login("demo", "demo2026", null, true);
		String cookie = RuntimeEnvironment.getApplication().getSharedPreferences(AbsLeonardoClient.PREFS_NAME, 0).getString("rememberMeCookie", "");
		assertFalse(cookie.isEmpty());

		UtenteModel user = client().login("", "", cookie, true);

		assertNull(user.getErrorLogin());
		assertEquals("demo", user.getUsername());

		server.stop();
		assertNull(client().getBollettini(2013L));
		assertEquals(cookie, RuntimeEnvironment.getApplication().getSharedPreferences(AbsLeonardoClient.PREFS_NAME, 0).getString("rememberMeCookie", ""));
	}

	@Test
	public void registeredAccountCanLogInAndItsUsernameIsThenTaken() throws Exception {
		SessionBean.newInstance();
		SessionBean.getInstance().setNome("Anna & Maria");
		SessionBean.getInstance().setCognome("Bianchi");
		SessionBean.getInstance().setMail("anna+arte@mail.example");
		SessionBean.getInstance().setUsername("anna");
		SessionBean.getInstance().setPassword("se+g&r=e%ta");

		assertTrue(client().registerAccount());
		UtenteModel user = client().login("anna", "se+g&r=e%ta", null, false);
		assertEquals("anna", user.getUsername());
		assertEquals("Anna & Maria", user.getNome());
		assertEquals("anna+arte@mail.example", user.getMail());
		assertFalse(client().registerAccount());
	}

	@Test
	public void bulletinsOfAYearAndTheSecondPageOfGoods() throws Exception {
		List<OggBollettinoBean> bulletins = loggedIn().getBollettini(2013L);
		assertEquals(2, bulletins.size());

		OggBollettinoBean page = client().getBeneByBollettino(1, 2, 8);

		assertEquals(9, page.getNumBeniCensiti().intValue());
		assertEquals(1, page.getListaBeniBollettino().size());
		assertEquals("gal:109", page.getListaBeniBollettino().get(0).getGalleriaPid());
	}

	@Test
	public void visualSearchRanksByColourAndKeepsToTheCluster() throws Exception {
		HashMap<String, String[]> any = new HashMap<String, String[]>();
		any.put("parms", new String[] { "" });
		List<Resource> all = JsonUtils.toResourceList(loggedIn().visualSearch(image(Color.decode("#C0392B")), any));
		assertEquals("gal:101", all.get(0).getPid());
		assertTrue(all.get(0).getScore().compareTo(all.get(1).getScore()) > 0);
		assertTrue(all.get(0).getScore().length() >= 3);

		HashMap<String, String[]> sculptures = new HashMap<String, String[]>();
		sculptures.put("parms", new String[] { "Sculture" });
		List<Resource> filtered = JsonUtils.toResourceList(client().visualSearch(image(Color.decode("#C0392B")), sculptures));
		assertEquals("gal:108", filtered.get(0).getPid());
		for (Resource resource : filtered) {
			assertTrue(new ArrayList<String>(List.of("gal:102", "gal:105", "gal:108", "gal:202")).contains(resource.getPid()));
		}
	}

	@Test
	public void treeChildrenDescendantsAndAncestors() throws Exception {
		List<TreeNodeBean> roots = loggedIn().getTypeAnagrafica(SearchType.OBJECT, null, "it");
		assertEquals(3, roots.size());
		assertEquals("Dipinto", roots.get(0).getDescrizione());
		assertFalse(roots.get(0).isLeaf());

		List<TreeNodeBean> children = client().getTypeAnagrafica(SearchType.OBJECT, 1L, "en");
		assertEquals("Canvas", children.get(0).getDescrizione());
		assertTrue(children.get(0).isLeaf());

		assertEquals(2, client().getAllChild(SearchType.MATERIAL, 1L, "it").size());
		List<TreeNodeBean> ancestors = client().getAllFather(SearchType.TECNICA, 12L, "it");
		assertEquals(2, ancestors.size());
		assertEquals(Long.valueOf(1), ancestors.get(1).getId());
		assertTrue(client().getAllFather(SearchType.TECNICA, 0L, "it").isEmpty());
	}

	@Test
	public void objectIdPdfHoldsTheFilledFields() throws Exception {
		ObjectIdBean bean = new ObjectIdBean();
		bean.setTitolo("Vaso blu");
		bean.setAutore("Ignoto");

		try (InputStream pdf = loggedIn().createObjectId(image(Color.BLUE), bean);
				PDDocument document = Loader.loadPDF(pdf.readAllBytes())) {
			String text = new PDFTextStripper().getText(document);
			assertTrue(text.contains("Titolo: Vaso blu"));
			assertTrue(text.contains("Autore: Ignoto"));
		}
	}

	@Test
	public void callsWithoutASessionAreRefused() throws Exception {
		assertNull(client().getBollettini(null));
		assertNull(client().getThumbnail("gal:101", "60"));
	}
}
