package privono.com.ws;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.Marshal;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class DateMarshal implements Marshal {

	private final static Class dateClass = new Date().getClass();
	/**
	 * The pattern has no time zone, so values are parsed and formatted in the device's default
	 * zone. A SimpleDateFormat is not thread-safe, so each thread has its own.
	 */
	private final static ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {
		@Override
		protected DateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		}
	};

	@Override
	public Object readInstance(XmlPullParser parser, String namespace, String name, PropertyInfo property) throws IOException, XmlPullParserException {

		Date result = new Date();

		String date = parser.nextText();
		// This exact value is never parsed and yields the current time.
		if (date.equals("0001-01-01T00:00:00")) {
			result = new Date();
		} else {
			// Text matching neither pattern leaves the result as the current time. Only stack
			// traces record the failure.
			try {
				result = dateFormat.get().parse(date);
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
	public void writeInstance(XmlSerializer writer, Object obj) throws IOException {
		Date date = (Date) obj;
		// Always written with milliseconds, even if the value was read without them.
		writer.text(dateFormat.get().format(date));
	}

	@Override
	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(envelope.xsd, "dateTime", dateClass, this);
	}

}
