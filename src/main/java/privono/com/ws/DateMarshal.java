package privono.com.ws;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.a.f;
import org.ksoap2.a.h;
import org.ksoap2.a.k;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class DateMarshal implements f {

	private final static Class dateClass = new Date().getClass();
	/**
	 * The pattern has no time zone, so values are parsed and formatted in the device's default
	 * zone.
	 */
	private final static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

	@Override
	public Object a(XmlPullParser parser, String namespace, String name, h property) throws IOException {

		Date result = new Date();

		String date = parser.nextText();
		// This exact value is never parsed and yields the current time.
		if (date.equals("0001-01-01T00:00:00")) {
			result = new Date();
		} else {
			// Text matching neither pattern leaves the result as the current time. Only stack
			// traces record the failure.
			try {
				result = dateFormat.parse(date);
			} catch (ParseException ex) {
				ex.printStackTrace();
				try {
					// Fall back to the format without milliseconds
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					result = df.parse(date);
				} catch (ParseException ex2) {
					ex2.printStackTrace();
				}
			}
		}

		return result;
	}

	@Override
	public void a(XmlSerializer writer, Object obj) throws IOException {
		Date date = (Date) obj;
		// Always written with milliseconds, even if the value was read without them.
		writer.text(dateFormat.format(date));
	}

	@Override
	public void a(k envelope) {
		envelope.a(envelope.j, "dateTime", dateClass, this);
	}

}
