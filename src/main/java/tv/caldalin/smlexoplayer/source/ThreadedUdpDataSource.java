/*
 * Receives a UDP stream on a background thread and hands it to the player's read() calls through a
 * bounded queue of allocator blocks. open() binds a multicast socket when the URI host resolves to
 * a multicast address and a plain datagram socket otherwise, then starts the reader. The reader
 * packs back-to-back datagrams into each block and queues it, and read() drains one dequeued block
 * at a time through tempPacketOut. A receive error stops the reader and is stored in
 * socketException, and read() rethrows it once no buffered data is left.
 */
package tv.caldalin.smlexoplayer.source;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.Allocation;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// UDP data source whose socket reading runs on a separate thread
public final class ThreadedUdpDataSource extends BaseDataSource {

    public static final class ThreadedUdpDataSourceException extends IOException {

        public ThreadedUdpDataSourceException(IOException cause) {
            super(cause);
        }

    }

    /**
     * Counters for the current open; overrunCount grows each time read() finds the queue full and
     * drops all but one buffered block.
     */
    public static final class Stats {

	    public int overrunCount;

	    public void reset()
	    {
		    overrunCount = 0;
	    }

	}

    /**
     * The reader stops filling a block once fewer than this many bytes remain, so each receive has
     * at least this much room for one datagram.
     */
    public final static int MAX_UDP_PACKET_SIZE = 2000;

    /**
     * With 2000-byte datagrams a block takes 15 of them: after 15 the filled length is 30000, and
     * 30000 + 2000 exceeds this size.
     */
    public final static int ALLOCATION_BLOCK_SIZE = 31584;

    /**
     * One allocator block plus how many bytes the reader put in it (length) and how many read()
     * has consumed (offset).
     */
    private final class DataPacket {
        Allocation allocation;
        int length;
        int offset;

        public DataPacket() {
            allocation = null;
            length = 0;
            offset = 0;
        }

        public void allocate() {
            allocation = allocator.allocate();
            length = 0;
            offset = 0;
        }

        public void setDatagramPacket(DatagramPacket packet) {
            Allocation allocation = Util.castNonNull(this.allocation);
            // Points the shared DatagramPacket at the unfilled tail of the block, so the next
            // receive appends after the data already stored.
            packet.setData(allocation.data, allocation.offset + length, allocator.getIndividualAllocationLength() - length);
        }

        /**
         * Returns the block to the allocator; a second call does nothing more, since allocation is
         * cleared.
         */
        public void release() {
            if (allocation != null) {
                allocator.release(allocation);
                allocation = null;
            }
            length = 0;
            offset = 0;
        }
    }

    /**
     * Block read() is draining; it starts with no allocation and 0/0 counts, so the first read
     * goes to the queue.
     */
    private DataPacket tempPacketOut;
	final private LinkedBlockingQueue<DataPacket> queue;
	private final DefaultAllocator allocator;
	private final Stats stats;

	private final int socketTimeoutMillis;
	private MulticastSocket multicastSocket;

	private DatagramSocket socket;
    private InetAddress address;
    private InetSocketAddress socketAddress;

    private boolean opened;
    private Uri uri;

    private Thread thread;
	/**
	 * First receive error seen by the reader; it ends the reader loop and is reported by read()
	 * once the queue is empty.
	 */
	private IOException socketException;

    public ThreadedUdpDataSource(int bufferSize, int socketTimeoutMillis) {
        super(true);
	    this.socketTimeoutMillis = socketTimeoutMillis;
	    // Block count is bufferSize / ALLOCATION_BLOCK_SIZE, e.g. 1,000,000 gives 31, used as both
	    // initial allocation count and queue capacity; a bufferSize below the block size gives a
	    // capacity of 0, which LinkedBlockingQueue rejects.
	    allocator = new DefaultAllocator(true, ALLOCATION_BLOCK_SIZE, bufferSize / ALLOCATION_BLOCK_SIZE);
	    queue = new LinkedBlockingQueue<>(bufferSize / ALLOCATION_BLOCK_SIZE);
		stats = new Stats();
		tempPacketOut = new DataPacket();
	    thread = null;
	    socketException = null;
    }

    @Override
    public long open(DataSpec dataSpec) throws ThreadedUdpDataSourceException {
        uri = dataSpec.uri;
        String host = uri.getHost();
        int port = uri.getPort();

        transferInitializing(dataSpec);
	    stats.reset();
        try {
            address = InetAddress.getByName(host);
            socketAddress = new InetSocketAddress(address, port);
            // A multicast group address is bound and joined; any other address is bound as a local
            // unicast socket.
            if (address.isMulticastAddress()) {
	            multicastSocket = new MulticastSocket(socketAddress);
	            multicastSocket.joinGroup(address);
	            multicastSocket.setReuseAddress(true);
	            socket = multicastSocket;
            } else {
	            socket = new DatagramSocket(socketAddress);
            }

	        socket.setReceiveBufferSize(256 * 1024);
            // A receive that waits longer than the timeout ends the reader with an error that
            // read() reports, so the load is retried on a reopened socket.
            socket.setSoTimeout(socketTimeoutMillis);
        } catch (IOException e) {
            throw new ThreadedUdpDataSourceException(e);
        }

        opened = true;

        transferStarted(dataSpec);

	    // Started only after opened is set, because the reader loop runs only while opened is
	    // true.
	    thread = new Thread((new UdpReader()));
	    thread.start();

		try {
			// This is an optimization to speedup reading from socket buffer (to avoid packet drops while receiving)
			thread.setPriority (Thread.MAX_PRIORITY);
	    } catch (SecurityException e) {

	    }

        // A live UDP stream has no known length.
        return C.LENGTH_UNSET;
    }

    @Override
    public void close() {
        if (!opened) {
            return;
        }

        opened = false;

	    if (multicastSocket != null) {
		    try {
			    multicastSocket.leaveGroup(address);
		    } catch (IOException e) {
				// Do nothing.
		    }
		    multicastSocket = null;
	    }

	    // Closing the socket makes a blocked receive fail, letting the reader leave its loop; join
	    // then waits at most 100 ms.
	    if (socket != null) {
		    socket.close();
		    socket = null;
	    }

	    if (thread != null) {
			try {
				if (thread.isAlive()) {
					thread.interrupt();
					thread.join(100);
				}
			} catch (InterruptedException e) {
				// ignore it
			}
	    }

		try {
			// Returns every queued block to the allocator before the next open.
			while (!queue.isEmpty()) {
				queue.take().release();
			}
		} catch (InterruptedException e) {
			// Do nothing.
		}
		tempPacketOut.release();

		uri = null;
        address = null;
        socketAddress = null;
		socketException = null;

        transferEnded();
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws ThreadedUdpDataSourceException {
        if (readLength == 0) {
            return 0;
        }

	    // The current block is used up; this also holds for the initial empty packet.
	    if (tempPacketOut.offset == tempPacketOut.length) {
            // Returns 0 rather than blocking when nothing is buffered yet.
            if (queue.isEmpty()) {
		        if (socketException != null) {
			        throw new ThreadedUdpDataSourceException(socketException);
                }
                return 0;
            } else {
	            tempPacketOut.release();

	            try {
                    // Full queue: with capacity 31, the 30 oldest blocks are released and the
                    // newest is taken, so playback jumps to the latest data.
                    if (queue.remainingCapacity() == 0) {
                        stats.overrunCount ++;
                        final int queueSize = queue.size();
                        for (int i = queueSize; i > 1; i--) {
                            queue.take().release();
                        }
                    }
	            	tempPacketOut = queue.take();
	            } catch (InterruptedException e) {
					// It is ok to return 0 if we've been interrupted
	            }
            }
        }

	    // Reached when take() was interrupted and tempPacketOut is still the released, empty
	    // block.
	    if (tempPacketOut.allocation == null) {
		    if (tempPacketOut.length != 0) {
			    throw new IllegalStateException("Packet has non-empty length with no data attached.");
		    }
		    return 0;
	    }

	    final int bytesToRead = Math.min(tempPacketOut.length - tempPacketOut.offset, readLength);
        System.arraycopy(tempPacketOut.allocation.data, tempPacketOut.allocation.offset + tempPacketOut.offset, buffer, offset, bytesToRead);
	    tempPacketOut.offset += bytesToRead;

        return bytesToRead;
    }

	public Stats getStats()
	{
		return stats;
	}

	private class UdpReader implements Runnable {
		@Override
		public void run() {
			byte[] dummyDatagramPacketData = new byte[0];
			DatagramPacket packet = new DatagramPacket(dummyDatagramPacketData, 0);

			while ((opened && (socketException == null))) {
				DataPacket dataPacket = new DataPacket();
				try {
					dataPacket.allocate();
					final DatagramSocket readerSocket = socket;

					// Receives into the same block until room for another full datagram runs out
					// or the source closes.
					while ((dataPacket.length + MAX_UDP_PACKET_SIZE) <= allocator.getIndividualAllocationLength()
							&& opened && readerSocket != null) {
						dataPacket.setDatagramPacket(packet);
						try {
							readerSocket.receive(packet);
						} catch (IOException e) {
							// Keep the data received so far; the error is reported by read()
							socketException = e;
							break;
						}

						// One private len for whole packet, set as part of allocated length
						dataPacket.length += packet.getLength();
					}

					// A block filled after close is released in the catch below instead of being
					// queued.
					if (!opened) {
						throw new InterruptedException("Source is closed already");
					}

					bytesTransferred(dataPacket.length);

					// Waits up to 500 ms for room; if the queue is still full the block is
					// dropped.
					if (!queue.offer(dataPacket, 500, TimeUnit.MILLISECONDS)) {
						dataPacket.release();
						dataPacket = null;
					}
				} catch (InterruptedException e) {
					if (dataPacket != null) {
						dataPacket.release();
					}
				}
			}

			// Clears the interrupt flag that close() may have set.
			Thread.interrupted();
		}
	}
}
