#include "shapes.h"

namespace geo
{
	Shape::Shape() : m_id(0)
	{
	}

	Shape::~Shape()
	{
	}

	const char *Shape::shapeName() const
	{
		return "shape";
	}

	Polygon::Polygon(int count) : m_count(count)
	{
	}

	double Polygon::area() const
	{
		double sum = 0;
		for (int i = 0; i < m_count; i++)
		{
			Point a = m_points[i];
			Point b = m_points[(i + 1) % m_count];
			sum += a.x * b.y - b.x * a.y;
		}
		return sum / 2;
	}
}
