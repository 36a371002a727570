package bluetooth3;

// Types of frames (messages)
// PAYLOAD - Frame contains the payload only
// PACKET - Frame contains header and payload data
public enum FrameType {
	PAYLOAD,
	PACKET
}
