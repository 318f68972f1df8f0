// Part of the stand-in of the app's server (see StandInServer): each city's offline route archive.
// It stands in for the real server's road graph of a city (a GraphHopper import of the city's map).
//       GET/HEAD /Content/routesdata/android_1.32/gh-<cityId>.zip   app.common.MapDownloader: a zip
//       whose folder maps/ holds a GraphHopper 0.13 graph (car, with its contraction hierarchy, as
//       GraphHopper.forMobile().load reads it) of a made-up street grid around the city's centre
// Each archive is built from the city's centre the first time it is asked for and kept in memory.
package server;

import com.graphhopper.GraphHopper;
import com.graphhopper.reader.DataReader;
import com.graphhopper.reader.ReaderWay;
import com.graphhopper.reader.dem.ElevationProvider;
import com.graphhopper.routing.util.EncodingManager;
import com.graphhopper.storage.GraphHopperStorage;
import com.graphhopper.storage.IntsRef;
import com.graphhopper.storage.NodeAccess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class RouteArchives {

    /** Streets of the grid each way, and the distance between two neighbouring streets in degrees (about 220 m). */
    static final int STREETS = 21;
    static final double STEP = 0.002;

    private final Map<Integer, byte[]> archives = new HashMap<>();

    static void register(StandInServer s) {
        RouteArchives r = new RouteArchives();
        for (State.City city : s.state.cities) {
            // building an archive takes a second: other requests go on meanwhile
            s.unlockedRoute("/Content/routesdata/android_1.32/gh-" + city.id + ".zip", x -> {
                MiniHttp.Response response = new MiniHttp.Response();
                response.contentType = "application/zip";
                response.body = r.archive(city);
                return response;
            });
        }
    }

    private synchronized byte[] archive(State.City city) throws IOException {
        byte[] zip = archives.get(city.id);
        if (zip == null) {
            zip = build(city);
            archives.put(city.id, zip);
        }
        return zip;
    }

    /** Imports the grid into a folder maps/ and zips that folder with its name, as MapDownloader unpacks it. */
    private static byte[] build(State.City city) throws IOException {
        File dir = Files.createTempDirectory("gh-" + city.id).toFile();
        File maps = new File(dir, "maps");
        GraphHopper hopper = new GraphHopper() {
            @Override
            protected DataReader createReader(GraphHopperStorage storage) {
                return new Grid(storage, getEncodingManager(), city.lat, city.lng);
            }
        };
        hopper.setEncodingManager(EncodingManager.create("car"));
        hopper.setDataReaderFile("grid");
        hopper.setGraphHopperLocation(maps.getPath());
        hopper.importOrLoad();
        hopper.close();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : maps.listFiles()) {
                zip.putNextEntry(new ZipEntry("maps/" + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
                f.delete();
            }
        }
        maps.delete();
        dir.delete();
        return bytes.toByteArray();
    }

    /** Lays the grid into the graph: STREETS x STREETS crossings around the centre, two-way residential streets between neighbours. */
    private static final class Grid implements DataReader {
        private final GraphHopperStorage graph;
        private final EncodingManager encoding;
        private final double lat;
        private final double lng;

        Grid(GraphHopperStorage graph, EncodingManager encoding, double lat, double lng) {
            this.graph = graph;
            this.encoding = encoding;
            this.lat = lat;
            this.lng = lng;
        }

        @Override
        public void readGraph() {
            ReaderWay street = new ReaderWay(1);
            street.setTag("highway", "residential");
            EncodingManager.AcceptWay accept = new EncodingManager.AcceptWay();
            encoding.acceptWay(street, accept);
            IntsRef flags = encoding.handleWayTags(street, accept, 0);
            graph.create(1000);
            NodeAccess nodes = graph.getNodeAccess();
            int half = STREETS / 2;
            for (int row = 0; row < STREETS; row++) {
                for (int col = 0; col < STREETS; col++) {
                    nodes.setNode(row * STREETS + col, lat + (row - half) * STEP, lng + (col - half) * STEP);
                }
            }
            for (int row = 0; row < STREETS; row++) {
                for (int col = 0; col < STREETS; col++) {
                    int node = row * STREETS + col;
                    if (col + 1 < STREETS) {
                        connect(node, node + 1, flags);
                    }
                    if (row + 1 < STREETS) {
                        connect(node, node + STREETS, flags);
                    }
                }
            }
        }

        private void connect(int a, int b, IntsRef flags) {
            NodeAccess nodes = graph.getNodeAccess();
            double metres = State.distanceKm(nodes.getLat(a), nodes.getLon(a), nodes.getLat(b), nodes.getLon(b)) * 1000;
            graph.edge(a, b).setDistance(metres).setFlags(flags);
        }

        @Override
        public DataReader setFile(File file) {
            return this;
        }

        @Override
        public DataReader setElevationProvider(ElevationProvider provider) {
            return this;
        }

        @Override
        public DataReader setWorkerThreads(int threads) {
            return this;
        }

        @Override
        public DataReader setWayPointMaxDistance(double distance) {
            return this;
        }

        @Override
        public DataReader setSmoothElevation(boolean smooth) {
            return this;
        }

        @Override
        public Date getDataDate() {
            return null;
        }
    }
}
