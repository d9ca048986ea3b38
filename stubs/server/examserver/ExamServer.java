/*
 * Unlike SQL Server, the database lives only in this JVM's memory. It is built from schema.sql and
 * seed.sql on the first start and lost at exit, and until then every test class sees what earlier
 * ones wrote. All SOAP calls run one at a time under the instance lock.
 */
package examserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the exam web service: the vendor's .NET SOAP 1.1 service (namespace
 * http://tempuri.org/) that runs the client's SQL on SQL Server. Here H2 in MSSQLServer mode, in
 * memory, runs that SQL from schema.sql and seed.sql beside this file. It answers
 * POST /ExamService.asmx with the operations GetDataXmlString(sql), ExecUpdateSQL(sql) and
 * GetTestUser(), and serves the update site's files from update/ (or the folder that the system
 * property examserver.update names) under GET /update/.
 * Start it alone with: mvn -q test-compile exec:java
 */
public class ExamServer {
	public static final int PORT = 8089;
	/** The company whose clients this service serves; trial accounts are made for it. */
	static final String COMPANY_CODE = "FA78F33E-21EC-4f63-9FDA-C895C48C2C82";
	static final File HOME = new File("stubs/server");
	private static final String NAMESPACE = "http://tempuri.org/";
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
	private static ExamServer instance;

	private final Connection db;
	private final Random random = new Random();

	private ExamServer() throws Exception {
		db = DriverManager.getConnection("jdbc:h2:mem:exam;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;"
				+ "CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1");
		for (String script : new String[] { "schema.sql", "seed.sql" }) {
			String text = new String(Files.readAllBytes(new File(HOME, script).toPath()), StandardCharsets.UTF_8);
			update(text.replaceAll("(?m)^\\s*--.*$", ""));
		}
	}

	/** Starts the server once; a server already listening on the port (started earlier) is used as it is. */
	public static synchronized void ensureStarted() throws Exception {
		if (instance != null) {
			return;
		}
		HttpServer http;
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (BindException alreadyRunning) {
			return;
		}
		instance = new ExamServer();
		http.createContext("/ExamService.asmx", instance::soap);
		http.createContext("/update/", ExamServer::updateSite);
		http.start();
	}

	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("Exam service stand-in on http://127.0.0.1:" + PORT + "/ExamService.asmx");
	}

	private void soap(HttpExchange exchange) throws IOException {
		String operation = "";
		String result;
		int status = 200;
		try {
			Element call = firstChild(bodyOf(readAll(exchange.getRequestBody())));
			operation = call.getLocalName();
			Element parameter = firstChild(call);
			String sql = parameter == null ? null : parameter.getTextContent();
			synchronized (this) {
				if (operation.equals("GetDataXmlString")) {
					result = query(sql);
				} else if (operation.equals("ExecUpdateSQL")) {
					result = String.valueOf(update(sql));
				} else if (operation.equals("GetTestUser")) {
					result = testUser();
				} else {
					throw new IllegalArgumentException("unknown operation " + operation);
				}
			}
			result = "<" + operation + "Response xmlns=\"" + NAMESPACE + "\"><" + operation + "Result>" + escape(result)
					+ "</" + operation + "Result></" + operation + "Response>";
		} catch (Exception e) {
			status = 500;
			result = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></soap:Fault>";
		}
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + result + "</soap:Body></soap:Envelope>";
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		send(exchange, status, envelope.getBytes(StandardCharsets.UTF_8));
	}

	/** The rows as a .NET DataSet's XML: a Table element a row, null columns left out. */
	String query(String sql) throws Exception {
		StringBuilder xml = new StringBuilder("<NewDataSet>");
		try (Statement statement = db.createStatement(); ResultSet rows = statement.executeQuery(translate(sql))) {
			ResultSetMetaData meta = rows.getMetaData();
			while (rows.next()) {
				xml.append("<Table>");
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					Object value = rows.getObject(i);
					if (value == null) {
						continue;
					}
					String text = value instanceof Timestamp
							? ((Timestamp) value).toLocalDateTime().atZone(ZoneId.systemDefault()).format(DATE_TIME)
							: value instanceof java.math.BigDecimal ? ((java.math.BigDecimal) value).toPlainString()
									: value.toString();
					String column = meta.getColumnLabel(i);
					xml.append("<" + column + ">" + escape(text) + "</" + column + ">");
				}
				xml.append("</Table>");
			}
		}
		return xml.append("</NewDataSet>").toString();
	}

	/** Runs each statement of the text and sums the rows they affect. */
	int update(String sql) throws Exception {
		int rows = 0;
		try (Statement statement = db.createStatement()) {
			for (String one : statements(sql)) {
				rows += statement.executeUpdate(translate(one));
			}
		}
		return rows;
	}

	private String testUser() throws Exception {
		String idCard;
		do {
			idCard = String.format("TY%06d", random.nextInt(1000000));
		} while (query("select IDCard from PersonInfo where IDCard='" + idCard + "'").contains("<Table>"));
		String name = "试用" + idCard.substring(2);
		update("insert into PersonInfo(CompanyCode,IDCard,Name,StartDate,EndDate,HourCount) values('" + COMPANY_CODE + "','"
				+ idCard + "','" + name + "',getdate(),getdate(),0)");
		return name + "|" + idCard;
	}

	/** T-SQL that H2 lacks: convert(varchar(255), x, 120). */
	static String translate(String sql) {
		// Only convert with varchar(255) and style 120 is rewritten, over a plain column or a
		// no-argument call. SQL Server also accepts other lengths and styles, but those reach H2
		// unchanged here.
		return sql.replaceAll("(?i)convert\\s*\\(\\s*varchar\\s*\\(\\s*255\\s*\\)\\s*,\\s*([^,()]+(?:\\(\\))?)\\s*,\\s*120\\s*\\)",
				"FORMATDATETIME($1, 'yyyy-MM-dd HH:mm:ss')");
	}

	/** Splits on the semicolons that stand outside quoted text. */
	static List<String> statements(String sql) {
		List<String> list = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		boolean quoted = false;
		for (char c : sql.toCharArray()) {
			if (c == '\'') {
				quoted = !quoted;
			}
			if (c == ';' && !quoted) {
				list.add(current.toString());
				current.setLength(0);
			} else {
				current.append(c);
			}
		}
		list.add(current.toString());
		list.removeIf(s -> s.trim().isEmpty());
		return list;
	}

	private static void updateSite(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/update/".length());
		File file = new File(System.getProperty("examserver.update", new File(HOME, "update").getPath()), name);
		if (name.contains("/") || name.contains("..") || !file.isFile()) {
			send(exchange, 404, new byte[0]);
		} else {
			send(exchange, 200, Files.readAllBytes(file.toPath()));
		}
	}

	private static Element bodyOf(byte[] envelope) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(envelope)).getDocumentElement();
		return (Element) root.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
	}

	private static Element firstChild(Element parent) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element) {
				return (Element) node;
			}
		}
		return null;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
