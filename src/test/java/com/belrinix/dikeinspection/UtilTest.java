/*
 * Tests the utility classes against the Robolectric application: KML building, per-type Base64
 * encoding of pictures, downsampling of a saved PNG, e-mail validation and the bundled database
 * script. The kml helper wraps RawKml in a FutureTask on a fresh thread and polls AppDriver's
 * until before reading the result. The KML and database tests call createDataBase before use.
 */
package com.belrinix.dikeinspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.gallarel.app.dikeinspection.databaseclasses.DatabaseHelper;
import com.gallarel.app.dikeinspection.model.DikeRecordModel;
import com.gallarel.app.dikeinspection.model.Observations_Model;
import com.gallarel.app.dikeinspection.util.Base64Converter;
import com.gallarel.app.dikeinspection.util.BitmapDownsampler;
import com.gallarel.app.dikeinspection.util.EmailValidator;
import com.gallarel.app.dikeinspection.util.RawKml;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;

import javax.xml.parsers.DocumentBuilderFactory;

/** The utilities below the screens: the KML, picture encoding and downsampling, the e-mail check, the database. */
public class UtilTest extends AppDriver {

    /**
     * Builds an observation with only a number and a raw position string, so that empty,
     * non-numeric and "lat , lng" positions can be mixed in one list.
     */
    private static Observations_Model located(int number, String latlng) {
        return new Observations_Model.Builder().setIntObservationNumber(number).setStrLat_lng(latlng).build();
    }

    /** RawKml waits for a task of its own, so it runs on a worker thread, as in the report. */
    private String kml(DikeRecordModel record, ArrayList<Observations_Model> observations) throws Exception {
        FutureTask<String> kml = new FutureTask<>(
                () -> new RawKml().getKml(RuntimeEnvironment.getApplication(), record, observations));
        new Thread(kml).start();
        // Once isDone holds, get returns at once, or rethrows a failure inside RawKml wrapped in
        // an ExecutionException.
        until(kml::isDone);
        return kml.get();
    }

    @Test
    public void theKmlIsValidXmlWithItsPointAtTheFirstObservationWithAPositionLongitudeFirst() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The database is created before RawKml runs, since the report path expects it to exist.
        DatabaseHelper.getDataHelper(context).createDataBase();
        DikeRecordModel record = new DikeRecordModel();
        record.setDikeAuthority("Rijn & IJssel");
        record.setDikeName("Kagerdijk");
        ArrayList<Observations_Model> observations = new ArrayList<>();
        observations.add(located(1, ""));
        observations.add(located(2, "Gps"));
        // The first two positions are unusable, so this third one is the first with a position;
        // its "lat , lng" order must come out as "4.496,52.161", longitude first, and the fourth
        // entry is not used for the point.
        observations.add(located(3, "52.161 , 4.496"));
        observations.add(located(4, "51.000 , 3.000"));
        String kml = kml(record, observations);
        // The KML itself is the assertion message, so a failure prints the whole document.
        assertTrue(kml, kml.contains("<Point><coordinates> 4.496,52.161 </coordinates></Point>"));
        // Parsing succeeds only if the ampersand in the authority name was escaped, and the first
        // name element must read back unescaped.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(kml.getBytes(StandardCharsets.UTF_8)));
        assertEquals("Rijn & IJssel", document.getElementsByTagName("name").item(0).getTextContent());
        // With no observations the coordinates element is still written, just empty.
        assertTrue(kml(record, new ArrayList<>()).contains("<coordinates></coordinates>"));
    }

    @Test
    public void picturesAreEncodedByTheirFileTypeOnly() {
        Bitmap photo = photo(0xFF336699);
        byte[] jpg = Base64.decode(Base64Converter.convertBitmapToBase64BasedOnType(photo, "jpg"), Base64.DEFAULT);
        byte[] png = Base64.decode(Base64Converter.convertBitmapToBase64BasedOnType(photo, "PNG"), Base64.DEFAULT);
        // A JPEG stream starts with the bytes FF D8 and a PNG signature has 'P' as its second
        // byte, so these prove the format chosen.
        assertEquals((byte) 0xFF, jpg[0]);
        assertEquals((byte) 0xD8, jpg[1]);
        assertEquals('P', png[1]);
        // Lower-case "jpg" and upper-case "PNG" are accepted above, but "Jpeg" and "webp" yield an
        // empty string, not an error.
        assertEquals("", Base64Converter.convertBitmapToBase64BasedOnType(photo, "Jpeg"));
        assertEquals("", Base64Converter.convertBitmapToBase64BasedOnType(photo, "webp"));
    }

    @Test
    public void downsamplingKeepsThePictureAtLeastTheAskedSize() throws Exception {
        // The nanoTime suffix keeps each run's file apart in the shared temp directory.
        File file = new File(System.getProperty("java.io.tmpdir"), "downsample-" + System.nanoTime() + ".png");
        Bitmap big = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // From 400×300, a 100×75 request gives 400/4 = 100 wide; 150×150 gives 400/2 = 200,
        // because halving again (100×75) would drop below the request; 0×0 keeps all 400; a
        // missing file gives null.
        assertEquals(100, BitmapDownsampler.decodeSampledBitmapFromPath(file.getPath(), 100, 75).getWidth());
        assertEquals(200, BitmapDownsampler.decodeSampledBitmapFromPath(file.getPath(), 150, 150).getWidth());
        assertEquals(400, BitmapDownsampler.decodeSampledBitmapFromPath(file.getPath(), 0, 0).getWidth());
        assertEquals(null, BitmapDownsampler.decodeSampledBitmapFromPath(file.getPath() + ".missing", 10, 10));
    }

    @Test
    public void emailAddresses() {
        EmailValidator validator = new EmailValidator();
        for (String good : new String[]{"anna@waterboard.example", "a.de-vries+dike@rijn-land.nl"}) {
            assertTrue(good, validator.validate(good));
        }
        // In order, these are rejected for a missing top-level domain, a space, an empty local
        // part, a domain starting with a dot, a local part ending with a dot, and a one-letter
        // top-level domain.
        for (String bad : new String[]{"anna@waterboard", "anna de vries@rijnland.nl", "@rijnland.nl", "anna@.nl", "anna.@rijnland.nl", "anna@rijnland.n"}) {
            assertFalse(bad, validator.validate(bad));
        }
    }

    @Test
    public void theDatabaseIsBuiltOnceFromItsScript() throws Exception {
        DatabaseHelper db = DatabaseHelper.getDataHelper(RuntimeEnvironment.getApplication());
        db.createDataBase();
        // These counts are the rows the bundled script puts in each table.
        assertEquals(4, count("DikeAuthority"));
        assertEquals(10, count("DikeName"));
        db.deleteData("Observations", "observation=?", new String[]{"Subsidence"});
        // The second call must not re-run the script, so the deleted row stays gone and
        // Observations is expected at 7 rows.
        db.createDataBase();
        assertEquals(7, count("Observations"));
    }
}
