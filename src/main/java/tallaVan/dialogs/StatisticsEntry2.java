/*
 * One editing period (user, start and end) that writes itself as a JSON object of type "logentry"
 * and reads itself back one key at a time. Both directions format timestamps with the same
 * US-locale pattern including the zone offset, so a written entry parses back to the same instant,
 * less its milliseconds.
 */
package tallaVan.dialogs;

import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StatisticsEntry2 implements JSONSerializable
{
    private String m_User;
    private Calendar m_Start,m_End;

    private static String SEPARATOR="\t";
    /**
     * The Z field writes the zone offset such as +0100, so entries keep their instant when read in
     * another time zone.
     */
    private static SimpleDateFormat m_Formater=new SimpleDateFormat("yyyy.MM.dd HH:mm:ss Z", Locale.US);

    //-------------------------------------------------------------------------------
    public StatisticsEntry2(){}

    //-------------------------------------------------------------------------------
    public StatisticsEntry2(String user,Calendar start,Calendar end)
    {
        m_User=user;
        m_Start=start;
        m_End=end;
    }

    //-------------------------------------------------------------------------------
    /**
     * return difference in milliseconds between start and end of this entry.
     */
    public long getDurationInMillis()
    {
        // Both calendars must be set, by the constructor or by parsing "start" and "end", or this
        // throws NullPointerException.
        return m_End.getTimeInMillis()-m_Start.getTimeInMillis();
    }

    //-------------------------------------------------------------------------------
    public String toString()
    {
        // One tab-separated line: user, start, end.
        return m_User+SEPARATOR+m_Formater.format(m_Start.getTime())+
                SEPARATOR+m_Formater.format(m_End.getTime());
    }

    @Override
    public boolean parse(String key, DraftDocumentReader parser) throws IOException {
        boolean ok=true;
        // The version number is read and discarded so the parser moves past its value.
        if ("vid".equals(key)) parser.parseLong();
        else if("user".equals(key)) m_User=parser.parseString();
        else if ("start".equals(key))
        {
            // A failed parse of the text is reported through throwParseException with the raw text
            // in the message.
            m_Start=Calendar.getInstance();
            String datetime=parser.parseString();
            try
            {
                m_Start.setTime(m_Formater.parse(datetime));
            }
            catch(Exception ex)
            {
                parser.throwParseException("bad date/time '"+datetime+"'");
            }

        }
        else if ("end".equals(key))
        {
            m_End=Calendar.getInstance();
            String datetime=parser.parseString();
            try
            {
                m_End.setTime(m_Formater.parse(datetime));
            }
            catch(Exception ex)
            {
                parser.throwParseException("bad date/time '"+datetime+"'");
            }
        }
        else ok=false;
        // False for any key other than vid, user, start or end, so the caller learns the key was
        // not handled.
        return ok;
    }

    @Override
    public void write(DraftDocumentWriter writer) throws IOException {
        writer.object();
        writer.key("type").value("logentry");
        // Version written as the number 1; parse reads it back with parseLong.
        writer.key("vid").value((double)1);
        writer.key("user").value(m_User);
        // Milliseconds are not in the pattern, so after a reload each duration is a whole number
        // of seconds.
        writer.key("start").value(m_Formater.format(m_Start.getTime()));
        writer.key("end").value(m_Formater.format(m_End.getTime()));
        writer.endObject();
    }


}
