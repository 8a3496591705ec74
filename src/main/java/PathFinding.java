/*
	PathFinding implements A* algorithm
*/

public class PathFinding {

	int 	openListNode;	// start address of open list
	pathNode[] mapData;     // map data

	short   mapWidth, mapHeight;
	short   start_x, start_y;
	short   goal_x, goal_y;

	int 	numNode;	// number of nodes to compute a path
	boolean	bFoundPath;

	PathFinding() {
	}

			
	// Set map data
	public void setMapData(int[] mapInput, int width, int height) {
		int size = width*height;
		openListNode = -1;

		// Initialize parameters for map size
		mapWidth  = (short) width;
		mapHeight = (short) height;

		// Create map data
		mapData = new pathNode[size];

		for(int i=0; i < size; i++) {
			// Initialize map node
			mapData[i] = new pathNode();
			mapData[i].x         = i%width;
			mapData[i].y         = i/width;
			mapData[i].value     = mapInput[i];
			mapData[i].cost      = 0;
			mapData[i].g         = 0;
			mapData[i].h         = 0;
			mapData[i].prevPath  = -1;
			mapData[i].prevNode  = -1;
			mapData[i].nextNode  = -1;
			mapData[i].closed    = false;

			int top = i - width;
			int right = i + 1;
			int below = i + width;
			int left  = i - 1;

			// Link adjacent nodes
			if(mapData[i].y > 0 /*top*/ && top >= 0) {
				mapData[i].adjNode[0] = top;
			}
			// The column test stops the right link wrapping to the next row's first cell.
			if(mapData[i].x < width-1 /*right*/ && right < size) {
				mapData[i].adjNode[1] = right;
			}
			if(mapData[i].y < height-1 /*below*/ && below < size) {
				mapData[i].adjNode[2] = below;
			}
			if(mapData[i].x > 0 /*left*/ && left >= 0) {
				mapData[i].adjNode[3] = left;
			}
		}
	}

	// Find the path
	public boolean findPath(int startX, int startY, int goalX, int goalY) {
		// Check the validity of the end point
		if(mapData[mapWidth*goalY + goalX].value == 0)
			return false;

		int current_node;
		bFoundPath = false;
		start_x = (short) startX;
		start_y = (short) startY;
		goal_x  = (short) goalX;
		goal_y  = (short) goalY;

		// Clear the costs, parents and list links left by an earlier search on this map
		for(int i=0; i < mapData.length; i++) {
			mapData[i].g         = 0;
			mapData[i].prevPath  = -1;
			mapData[i].prevNode  = -1;
			mapData[i].nextNode  = -1;
			mapData[i].closed    = false;
		}

		// Insert starting node into the open list
		openListNode = mapWidth*start_y + start_x;
		current_node = -1;

		// Generate the path in a loop until it reaches the goal node
		while((current_node = popOpenList()) != -1) {
			// If the goal node is found, stop searching
			if(mapData[current_node].x == goal_x && mapData[current_node].y == goal_y) {
				bFoundPath = true;
				break;
			}

			// Recompute the adjacent nodes
			relaxAdjNodes(current_node);
		}

		// Count the nodes from the goal back to the start
		if(bFoundPath) {
			numNode = 0;
			pathNode currentPath = mapData[mapWidth*goal_y + goal_x];
			// Counts prevPath hops, so numNode excludes the start node: a goal two cells away
			// gives 2.
			while(currentPath.prevPath >= 0) {
				currentPath = mapData[currentPath.prevPath];
				numNode++;
			}
		}

		// Return whether the computation of a path is successful
		return bFoundPath;
	}

	// Get the path
	public int getPath(int[] path) {
		// Return -1 if no path is found
		if(path == null || !bFoundPath)
			return -1;

		// Fills path[0..numNode-1] from start side to goal, goal last and start omitted.
		int current_node = mapWidth*goal_y + goal_x;

		// Put the nodes on the path into a buffer
		for(int p=numNode-1; p >= 0; p--) {
			path[p] = current_node;
			current_node = mapData[current_node].prevPath;
		}

		// Terminate the path
		path[numNode] = -1;

		return numNode;
	}

	// Get the number of steps in the path
	public int getPathSteps() {
		// As many steps as the nodes getPath returns, since the start is not among them.
		return numNode;
	}

	// popOpenList() pops the node with the minimum cost from an open list
	protected int popOpenList() {
		if(openListNode == -1)
			return -1;

		int nodeWithMinCost = openListNode;
		int currentOpenList = mapData[openListNode].nextNode;

		// Compare the costs of all the nodes on the open list
		while(currentOpenList != -1) {
			// Pick a node with the minimum cost as the next adjacent node
			if(mapData[nodeWithMinCost].cost > mapData[currentOpenList].cost)
				nodeWithMinCost = currentOpenList;

			// Next open list node
			currentOpenList = mapData[currentOpenList].nextNode;
		}

		// Remove the node with the minimum cost from the open list
		if(mapData[nodeWithMinCost].prevNode != -1)
			mapData[mapData[nodeWithMinCost].prevNode].nextNode = mapData[nodeWithMinCost].nextNode;
		if(mapData[nodeWithMinCost].nextNode != -1)
			mapData[mapData[nodeWithMinCost].nextNode].prevNode = mapData[nodeWithMinCost].prevNode;

		if(nodeWithMinCost == openListNode)
			openListNode = mapData[nodeWithMinCost].nextNode;

		// Closed nodes are never relaxed again.
		mapData[nodeWithMinCost].closed = true;

		// Return the node with the minimum cost
		return nodeWithMinCost;
	}

	// Check the existence of a node in the open list
	protected boolean isOpenList(int node) {
		if(openListNode == -1)
			return false;

		int currentOpenList = openListNode;
		if(currentOpenList == node)
			return true;

		while(mapData[currentOpenList].nextNode != -1) {
			if(mapData[currentOpenList].nextNode == node)
				return true;

			currentOpenList = mapData[currentOpenList].nextNode;
		}

		return false;
	}
		

	// Compute cost values of 4 adjacent nodes
	protected void relaxAdjNodes(int currentNode) {
		// Get the cost of the previous path
		int g = mapData[currentNode].g + 1;
		int h = 0;

		// Compute the costs of successor nodes in the 4 adjacent nodes
		for(int i=0; i < 4; i++) {
			int currentAdjNode = mapData[currentNode].adjNode[i];

			if(currentAdjNode == -1 || mapData[currentAdjNode].value == 0 || mapData[currentAdjNode].closed == true)
				continue;

			boolean bOpen = isOpenList(currentAdjNode);

			// If a new node is to be on the open list or a shorter path to an open node is found, recompute its cost
			if(!bOpen || mapData[currentAdjNode].g > g) {
				int dx = goal_x-mapData[currentAdjNode].x;
				int dy = goal_y-mapData[currentAdjNode].y;
				if(dx < 0) dx *= -1;
				if(dy < 0) dy *= -1;

				// Compute the cost of the child node
				g = mapData[currentNode].g+1;
				// The heuristic counts 1 per cell, like a step in g, so it never overestimates and
				// the path found is the shortest. A node 3 across and 4 down from the goal with g 5
				// costs 5 + 7 = 12.
				h = dx+dy; // Manhattan distance

				mapData[currentAdjNode].cost = g + h;
				mapData[currentAdjNode].g    = g;
				mapData[currentAdjNode].h    = h;
				mapData[currentAdjNode].prevPath   = currentNode;

				// New nodes are pushed at the head; nodes already open only get new costs and a
				// new parent.
				if(!bOpen) {
					// Link this node into the open list
					mapData[currentAdjNode].nextNode = openListNode;
					mapData[currentAdjNode].prevNode = -1;
					if(openListNode != -1)
						mapData[openListNode].prevNode = currentAdjNode;

					openListNode = currentAdjNode;
				}
			}
		}
	}
}
