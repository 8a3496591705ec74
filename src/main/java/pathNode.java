class pathNode
{
    int cost;
    int g;
    int h=0;
	// g값 : 시작점으로 부터 현재 Path까지 비용
	// h값 : 이 다음에 이동가능한 Path를 모두 계산하고 목적지까지 남은 거리
	// cost : g값과 h값을 합친 비용  값이 낮은 Path를 (Not close 먼저 검색했던 방식) 채택

    int x;
    int y;
    int value;
    boolean closed;
    int prevPath;
    int[] adjNode;
    int prevNode;
    int nextNode;

    pathNode()
    {
        g = 0;

        cost = 0;
        value = 0;
        x = 0;
        y = 0;
        closed = false;
        // -1 means no previous path has been recorded yet.
        prevPath = -1;
        // Four neighbour slots, with -1 marking no neighbour.
        adjNode = new int[4];
        for (int i = 0; i < 4; i++)
        {
            adjNode[i] = -1;
        }
    }
}
