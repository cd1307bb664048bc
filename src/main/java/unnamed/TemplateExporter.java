package unnamed;

import java.io.IOException;

/**
 * This class implements a protocol client that expects an
 * acknowledgement and then skips the response.
 */

public final class TemplateExporter extends ProtocolClient {
	public final void process() throws ModelException, StateReadException,
										   IOException {
		// The acknowledgement must be consumed before the rest of the response is skipped.
		expectOk();
		skipResponse();
	}
}
