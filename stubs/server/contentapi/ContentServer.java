// Stand-in for the content API server (not to be had): answers the GraphQL feeds' queries by
// executing them with graphql-java over schema.graphqls and data.json, and serves the DAB
// now-playing ("/dab") and Omny ("/omny") JSON from the same data file.
package contentapi;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import graphql.GraphQL;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ContentServer {
    private static final Path DIR = Path.of("stubs/server/contentapi");
    private static final Gson gson = new Gson();

    /** Starts on the port of the now-live URL in the app's config. */
    public static MockWebServer startOnConfigPort() throws IOException {
        Map<?, ?> config = gson.fromJson(Files.readString(Path.of("src/main/assets/config.json")), Map.class);
        return start(URI.create((String) ((Map<?, ?>) config.get("feeds")).get("nowLive")).getPort());
    }

    /** Port 0 takes any free port. */
    public static MockWebServer start(int port) throws IOException {
        Map<?, ?> data = gson.fromJson(Files.readString(DIR.resolve("data.json")), Map.class);
        RuntimeWiring wiring = RuntimeWiring.newRuntimeWiring()
                .type("Query", type -> type.defaultDataFetcher(env -> rootField(data, env))).build();
        GraphQL graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(
                new SchemaParser().parse(Files.readString(DIR.resolve("schema.graphqls"))), wiring)).build();

        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.equals("/graphql") && request.getMethod().equals("POST")) {
                    String query = (String) gson.fromJson(request.getBody().readUtf8(), Map.class).get("query");
                    return json(graphQL.execute(query).toSpecification());
                }
                if (path.equals("/dab") || path.equals("/omny")) return json(data.get(path.substring(1)));
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(port);
        return server;
    }

    private static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body));
    }

    // A root field is the data file's entry of that name; with an argument, such as
    // station(stationCode: "X"), it is the entry of the plural list whose key holds that value.
    private static Object rootField(Map<?, ?> data, DataFetchingEnvironment env) {
        String name = env.getField().getName();
        if (env.getArguments().isEmpty()) return data.get(name);
        Map.Entry<String, Object> argument = env.getArguments().entrySet().iterator().next();
        for (Object entry : (List<?>) data.get(name + "s")) {
            if (argument.getValue().equals(((Map<?, ?>) entry).get(argument.getKey()))) return entry;
        }
        return null;
    }
}
