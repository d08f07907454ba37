package queries.kryo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.buffer.ByteBuf;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.jupiter.api.Test;

import queries.data.ObjectClass;
import queries.data.VPlanObject;
import queries.spec.SpecL;
import queries.system.VPlanObjectQuery;

class KryoCodecTest {

	@Test
	void queryWrittenByEncoderIsReadBackByDecoder() {
		EmbeddedChannel client = new EmbeddedChannel(new KryoEncoder());
		EmbeddedChannel server = new EmbeddedChannel(new KryoDecoder());
		VPlanObject object = new VPlanObject("L-7", "Leistung", "L", "Beschreibung", "K1", 2, ObjectClass.L);
		VPlanObjectQuery.Create create = new VPlanObjectQuery.Create(object).addRelation(SpecL.REL_ASSIGNED_LRE, 12);

		for (int i = 0; i < 2; i++) {
			client.writeOutbound(create);
			server.writeInbound((ByteBuf) client.readOutbound());
			VPlanObjectQuery.Create read = server.readInbound();
			assertEquals(object, read.getObject());
			assertEquals(create.getRelations(), read.getRelations());
		}
	}
}
